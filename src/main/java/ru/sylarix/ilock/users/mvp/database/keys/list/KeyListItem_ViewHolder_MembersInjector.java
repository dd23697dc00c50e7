/*
 * Sets the icons and context fields of a KeyListItem.ViewHolder from two providers, each read once
 * per injectMembers call. create is a static shortcut for the constructor, and the two public
 * setters allow either field to be assigned on its own.
 */
package ru.sylarix.ilock.users.mvp.database.keys.list;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.users.util.UserIcons;

public final class KeyListItem_ViewHolder_MembersInjector
    implements MembersInjector<KeyListItem.ViewHolder> {
  private final Provider<UserIcons> iconsProvider;

  private final Provider<Context> contextProvider;

  public KeyListItem_ViewHolder_MembersInjector(Provider<UserIcons> iconsProvider,
      Provider<Context> contextProvider) {
    this.iconsProvider = iconsProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<KeyListItem.ViewHolder> create(Provider<UserIcons> iconsProvider,
      Provider<Context> contextProvider) {
    return new KeyListItem_ViewHolder_MembersInjector(iconsProvider, contextProvider);
  }

  /**
   * Icons are set before context. A failure in the context provider leaves icons assigned and
   * context unchanged.
   */
  @Override
  public void injectMembers(KeyListItem.ViewHolder instance) {
    injectIcons(instance, iconsProvider.get());
    injectContext(instance, contextProvider.get());
  }

  public static void injectIcons(KeyListItem.ViewHolder instance, UserIcons icons) {
    // Writes the field directly, so it must be reachable from this package; no null check is made.
    instance.icons = icons;
  }

  public static void injectContext(KeyListItem.ViewHolder instance, Context context) {
    instance.context = context;
  }
}
