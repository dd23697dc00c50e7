/*
 * Sets the icons and Context fields of the nested ScannerItem.ViewHolder by resolving two
 * Providers in injectMembers and assigning each result through a static setter.
 */
package ru.sylarix.ilock.users.mvp.scanner;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.users.util.UserIcons;

public final class ScannerItem_ViewHolder_MembersInjector implements MembersInjector<ScannerItem.ViewHolder> {
  private final Provider<UserIcons> iconsProvider;

  private final Provider<Context> contextProvider;

  public ScannerItem_ViewHolder_MembersInjector(Provider<UserIcons> iconsProvider,
      Provider<Context> contextProvider) {
    this.iconsProvider = iconsProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<ScannerItem.ViewHolder> create(Provider<UserIcons> iconsProvider,
      Provider<Context> contextProvider) {
    return new ScannerItem_ViewHolder_MembersInjector(iconsProvider, contextProvider);
  }

  /**
   * Context is set after icons. Each call resolves both Providers again and overwrites both fields
   * on the holder.
   */
  @Override
  public void injectMembers(ScannerItem.ViewHolder instance) {
    injectIcons(instance, iconsProvider.get());
    injectContext(instance, contextProvider.get());
  }

  public static void injectIcons(ScannerItem.ViewHolder instance, UserIcons icons) {
    instance.icons = icons;
  }

  public static void injectContext(ScannerItem.ViewHolder instance, Context context) {
    instance.context = context;
  }
}
