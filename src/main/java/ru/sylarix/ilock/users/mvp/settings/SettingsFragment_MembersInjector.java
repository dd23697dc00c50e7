/*
 * Dagger-style members injector that fills the four dependency fields of a SettingsFragment. The
 * constructor or create stores one Provider per dependency; injectMembers then asks each provider
 * for a value and hands it to a matching static inject method, which writes it straight into the
 * fragment's field. The static methods can also be called alone to set a single field, for example
 * in tests.
 */
package ru.sylarix.ilock.users.mvp.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.users.util.UserIcons;
import ru.sylarix.ilock.util.DocWebDialogManager;
import ru.sylarix.ilock.util.log.ILogger;
import ru.sylarix.ilock.view.ILockCommonIcons;

public final class SettingsFragment_MembersInjector
    implements MembersInjector<SettingsFragment> {
  private final Provider<ILogger> lProvider;

  private final Provider<ILockCommonIcons> iconsProvider;

  private final Provider<UserIcons> usericonsProvider;

  private final Provider<DocWebDialogManager> docWebDialogManagerProvider;

  public SettingsFragment_MembersInjector(Provider<ILogger> lProvider,
      Provider<ILockCommonIcons> iconsProvider, Provider<UserIcons> usericonsProvider,
      Provider<DocWebDialogManager> docWebDialogManagerProvider) {
    this.lProvider = lProvider;
    this.iconsProvider = iconsProvider;
    this.usericonsProvider = usericonsProvider;
    this.docWebDialogManagerProvider = docWebDialogManagerProvider;
  }

  public static MembersInjector<SettingsFragment> create(Provider<ILogger> lProvider,
      Provider<ILockCommonIcons> iconsProvider, Provider<UserIcons> usericonsProvider,
      Provider<DocWebDialogManager> docWebDialogManagerProvider) {
    return new SettingsFragment_MembersInjector(lProvider, iconsProvider, usericonsProvider,
        docWebDialogManagerProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // Each provider's get() runs once per injectMembers call, in this fixed order; whether the
    // fragment gets a fresh object or a shared one depends on how that provider was built.
    injectL(instance, lProvider.get());
    injectIcons(instance, iconsProvider.get());
    injectUsericons(instance, usericonsProvider.get());
    injectDocWebDialogManager(instance, docWebDialogManagerProvider.get());
  }

  /**
   * Assigns the field directly instead of going through a setter, so the fragment's field must
   * stay visible to this package; making it private would break compilation here.
   */
  public static void injectL(SettingsFragment instance, ILogger l) {
    instance.l = l;
  }

  public static void injectIcons(SettingsFragment instance, ILockCommonIcons icons) {
    instance.icons = icons;
  }

  public static void injectUsericons(SettingsFragment instance, UserIcons usericons) {
    instance.usericons = usericons;
  }

  public static void injectDocWebDialogManager(SettingsFragment instance,
      DocWebDialogManager docWebDialogManager) {
    instance.docWebDialogManager = docWebDialogManager;
  }
}
