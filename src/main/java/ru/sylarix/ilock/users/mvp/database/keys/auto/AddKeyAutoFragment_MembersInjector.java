/*
 * Sets the UserIcons and ILogger fields on an AddKeyAutoFragment once it exists, with the same
 * shape as the AddKeyFragment injector but bound to the auto fragment type.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.users.util.UserIcons;
import ru.sylarix.ilock.util.log.ILogger;

public final class AddKeyAutoFragment_MembersInjector implements MembersInjector<AddKeyAutoFragment> {
  private final Provider<UserIcons> iconsProvider;

  private final Provider<ILogger> loggerProvider;

  public AddKeyAutoFragment_MembersInjector(Provider<UserIcons> iconsProvider,
      Provider<ILogger> loggerProvider) {
    this.iconsProvider = iconsProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<AddKeyAutoFragment> create(Provider<UserIcons> iconsProvider,
      Provider<ILogger> loggerProvider) {
    return new AddKeyAutoFragment_MembersInjector(iconsProvider, loggerProvider);
  }

  @Override
  public void injectMembers(AddKeyAutoFragment instance) {
    // The fields are written directly, so they must stay visible within this package; if one is
    // made private or renamed, the setters below stop compiling.
    injectIcons(instance, iconsProvider.get());
    injectL(instance, loggerProvider.get());
  }

  public static void injectIcons(AddKeyAutoFragment instance, UserIcons icons) {
    instance.icons = icons;
  }

  public static void injectL(AddKeyAutoFragment instance, ILogger logger) {
    instance.l = logger;
  }
}
