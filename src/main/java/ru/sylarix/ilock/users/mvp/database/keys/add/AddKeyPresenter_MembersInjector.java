/*
 * Writes four collaborators of an AddKeyPresenter straight into its fields after construction: the
 * ILogger, the connection live data, the master BLE device manager and the signal-strength
 * preference. The constructor keeps only Provider references, so nothing is resolved until
 * injectMembers runs. Each later call asks every provider again with get() and overwrites whatever
 * the fields held before.
 */
package ru.sylarix.ilock.users.mvp.database.keys.add;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference;
import ru.sylarix.ilock.util.log.ILogger;

public final class AddKeyPresenter_MembersInjector implements MembersInjector<AddKeyPresenter> {
  private final Provider<ILogger> loggerProvider;

  private final Provider<ILockConnectionLiveData> iLockConnectionLiveDataProvider;

  private final Provider<MasterBleDeviceManager> masterDeviceManagerProvider;

  private final Provider<SignalStrengthSeekLiveDataPreference> signalStrengthSeekLiveDataPreferenceProvider;

  /**
   * Providers are stored in the order injectMembers later reads them. None is checked for null
   * here, so a null provider shows up only as a NullPointerException inside injectMembers.
   */
  public AddKeyPresenter_MembersInjector(Provider<ILogger> loggerProvider,
      Provider<ILockConnectionLiveData> iLockConnectionLiveDataProvider,
      Provider<MasterBleDeviceManager> masterDeviceManagerProvider,
      Provider<SignalStrengthSeekLiveDataPreference> signalStrengthSeekLiveDataPreferenceProvider) {
    this.loggerProvider = loggerProvider;
    this.iLockConnectionLiveDataProvider = iLockConnectionLiveDataProvider;
    this.masterDeviceManagerProvider = masterDeviceManagerProvider;
    this.signalStrengthSeekLiveDataPreferenceProvider = signalStrengthSeekLiveDataPreferenceProvider;
  }

  /**
   * Static factory that gives the same result as calling the constructor with these four
   * providers.
   */
  public static MembersInjector<AddKeyPresenter> create(Provider<ILogger> loggerProvider,
      Provider<ILockConnectionLiveData> iLockConnectionLiveDataProvider,
      Provider<MasterBleDeviceManager> masterDeviceManagerProvider,
      Provider<SignalStrengthSeekLiveDataPreference> signalStrengthSeekLiveDataPreferenceProvider) {
    return new AddKeyPresenter_MembersInjector(loggerProvider, iLockConnectionLiveDataProvider, masterDeviceManagerProvider, signalStrengthSeekLiveDataPreferenceProvider);
  }

  @Override
  public void injectMembers(AddKeyPresenter instance) {
    // Values are fetched and assigned one at a time in this order. If a get() throws, the fields
    // before it are already set and the rest keep their old values.
    injectL(instance, loggerProvider.get());
    injectILockConnectionLiveData(instance, iLockConnectionLiveDataProvider.get());
    injectMasterDeviceManager(instance, masterDeviceManagerProvider.get());
    injectSignalStrengthSeekLiveDataPreference(instance, signalStrengthSeekLiveDataPreferenceProvider.get());
  }

  public static void injectL(AddKeyPresenter instance, ILogger logger) {
    instance.l = logger;
  }

  public static void injectILockConnectionLiveData(AddKeyPresenter instance,
      ILockConnectionLiveData iLockConnectionLiveData) {
    instance.iLockConnectionLiveData = iLockConnectionLiveData;
  }

  public static void injectMasterDeviceManager(AddKeyPresenter instance,
      MasterBleDeviceManager masterDeviceManager) {
    instance.masterDeviceManager = masterDeviceManager;
  }

  public static void injectSignalStrengthSeekLiveDataPreference(AddKeyPresenter instance,
      SignalStrengthSeekLiveDataPreference signalStrengthSeekLiveDataPreference) {
    instance.signalStrengthSeekLiveDataPreference = signalStrengthSeekLiveDataPreference;
  }
}
