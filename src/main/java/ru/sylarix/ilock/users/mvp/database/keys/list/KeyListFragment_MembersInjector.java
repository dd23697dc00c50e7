/*
 * Supplies an existing KeyListFragment with four dependencies after it has been created.
 * injectMembers reads each provider once per call, in field order, and passes each value to a
 * public static setter that writes it directly into the fragment. For that reason the fragment's
 * fields must be visible from this package. Nothing is wrapped lazily here, so every dependency is
 * obtained at the moment of injection.
 */
package ru.sylarix.ilock.users.mvp.database.keys.list;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.users.preference.KeyNameFilterOptionLiveData;
import ru.sylarix.ilock.users.util.UserIcons;
import ru.sylarix.ilock.util.BleStatusToLocalizedStringHelper;
import ru.sylarix.ilock.util.log.ILogger;

public final class KeyListFragment_MembersInjector implements MembersInjector<KeyListFragment> {
  /**
   * Providers are kept rather than values, so injecting the same or another fragment fetches from
   * them again.
   */
  private final Provider<ILogger> loggerProvider;

  private final Provider<UserIcons> usericonsProvider;

  private final Provider<BleStatusToLocalizedStringHelper> bleStatusHelperProvider;

  private final Provider<KeyNameFilterOptionLiveData> keyFilterNameProvider;

  public KeyListFragment_MembersInjector(Provider<ILogger> loggerProvider,
      Provider<UserIcons> usericonsProvider,
      Provider<BleStatusToLocalizedStringHelper> bleStatusHelperProvider,
      Provider<KeyNameFilterOptionLiveData> keyFilterNameProvider) {
    this.loggerProvider = loggerProvider;
    this.usericonsProvider = usericonsProvider;
    this.bleStatusHelperProvider = bleStatusHelperProvider;
    this.keyFilterNameProvider = keyFilterNameProvider;
  }

  /**
   * Static shortcut for the constructor with identical parameter order.
   */
  public static MembersInjector<KeyListFragment> create(Provider<ILogger> loggerProvider,
      Provider<UserIcons> usericonsProvider,
      Provider<BleStatusToLocalizedStringHelper> bleStatusHelperProvider,
      Provider<KeyNameFilterOptionLiveData> keyFilterNameProvider) {
    return new KeyListFragment_MembersInjector(
        loggerProvider, usericonsProvider, bleStatusHelperProvider, keyFilterNameProvider);
  }

  /**
   * If a provider throws partway through, the earlier fields stay set and the later ones stay as
   * they were.
   */
  @Override
  public void injectMembers(KeyListFragment instance) {
    // Provider results are assigned without a null check.
    injectL(instance, loggerProvider.get());
    injectUsericons(instance, usericonsProvider.get());
    injectBleStatusHelper(instance, bleStatusHelperProvider.get());
    injectKeyFilterName(instance, keyFilterNameProvider.get());
  }

  public static void injectL(KeyListFragment instance, ILogger logger) {
    instance.l = logger;
  }

  public static void injectUsericons(KeyListFragment instance, UserIcons usericons) {
    instance.usericons = usericons;
  }

  public static void injectBleStatusHelper(KeyListFragment instance,
      BleStatusToLocalizedStringHelper bleStatusHelper) {
    instance.bleStatusHelper = bleStatusHelper;
  }

  /**
   * The KeyNameFilterOptionLiveData instance is stored under the name keyFilterName.
   */
  public static void injectKeyFilterName(KeyListFragment instance,
      KeyNameFilterOptionLiveData keyFilterName) {
    instance.keyFilterName = keyFilterName;
  }
}
