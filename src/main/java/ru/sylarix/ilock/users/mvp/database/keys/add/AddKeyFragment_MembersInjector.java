/*
 * Fills the UserIcons and ILogger fields of an AddKeyFragment that already exists, as a Dagger
 * MembersInjector. injectMembers takes one value from each provider and hands it to a static
 * setter, and the setters can also be called alone to set a single field.
 */
package ru.sylarix.ilock.users.mvp.database.keys.add;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.users.util.UserIcons;
import ru.sylarix.ilock.util.log.ILogger;

public final class AddKeyFragment_MembersInjector implements MembersInjector<AddKeyFragment> {
  private final Provider<UserIcons> iconsProvider;

  private final Provider<ILogger> loggerProvider;

  public AddKeyFragment_MembersInjector(Provider<UserIcons> iconsProvider,
      Provider<ILogger> loggerProvider) {
    this.iconsProvider = iconsProvider;
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<AddKeyFragment> create(Provider<UserIcons> iconsProvider,
      Provider<ILogger> loggerProvider) {
    return new AddKeyFragment_MembersInjector(iconsProvider, loggerProvider);
  }

  @Override
  public void injectMembers(AddKeyFragment instance) {
    // Icons are fetched and set before the logger; a null instance throws NullPointerException
    // only after iconsProvider.get() has run.
    injectIcons(instance, iconsProvider.get());
    injectL(instance, loggerProvider.get());
  }

  public static void injectIcons(AddKeyFragment instance, UserIcons icons) {
    instance.icons = icons;
  }

  public static void injectL(AddKeyFragment instance, ILogger logger) {
    instance.l = logger;
  }
}
