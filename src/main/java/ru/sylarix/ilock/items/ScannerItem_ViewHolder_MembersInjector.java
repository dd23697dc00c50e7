/*
 * Sets the icon set and context on a ScannerItem.ViewHolder that already exists. injectMembers
 * pulls one value from each of the two providers and assigns them through the static setters.
 */
package ru.sylarix.ilock.items;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.view.ILockCommonIcons;

public final class ScannerItem_ViewHolder_MembersInjector implements MembersInjector<ScannerItem.ViewHolder> {
  private final Provider<ILockCommonIcons> iconsProvider;

  private final Provider<Context> contextProvider;

  public ScannerItem_ViewHolder_MembersInjector(Provider<ILockCommonIcons> iconsProvider,
      Provider<Context> contextProvider) {
    this.iconsProvider = iconsProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<ScannerItem.ViewHolder> create(
      Provider<ILockCommonIcons> iconsProvider, Provider<Context> contextProvider) {
    return new ScannerItem_ViewHolder_MembersInjector(iconsProvider, contextProvider);
  }

  /**
   * Icons are injected before the context, and both are fetched anew on each call. Under
   * CoreModule, both bindings are singletons.
   */
  @Override
  public void injectMembers(ScannerItem.ViewHolder instance) {
    injectIcons(instance, iconsProvider.get());
    injectContext(instance, contextProvider.get());
  }

  public static void injectIcons(ScannerItem.ViewHolder instance, ILockCommonIcons icons) {
    instance.icons = icons;
  }

  public static void injectContext(ScannerItem.ViewHolder instance, Context context) {
    instance.context = context;
  }
}
