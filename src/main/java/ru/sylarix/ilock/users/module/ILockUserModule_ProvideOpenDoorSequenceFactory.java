/*
 * Supplies the OpenDoorProcess that ILockUserModule.provideOpenDoorSequence builds from eight
 * dependencies: a Context, the BLE device manager, the core injector, the job manager, the
 * auto-connect and seek signal strength preferences, the connection LiveData and a logger. The
 * constructor only stores the module and the eight providers, so nothing is resolved until get().
 * Each get() pulls one value from every provider and hands them to the static method, which throws
 * a NullPointerException if the module returns null. create() builds the factory just as the
 * constructor does.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.device.kco.base.JobManager;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.module.CoreModule;
import ru.sylarix.ilock.users.OpenDoorProcess;
import ru.sylarix.ilock.users.preference.AutoConnectSignalStrengthLiveDataPreference;
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference;
import ru.sylarix.ilock.util.log.ILogger;

public final class ILockUserModule_ProvideOpenDoorSequenceFactory implements Factory<OpenDoorProcess> {
  private final ILockUserModule module;

  private final Provider<Context> contextProvider;

  private final Provider<MasterBleDeviceManager> masterBleDeviceManagerProvider;

  private final Provider<CoreModule.Injector> injectorProvider;

  private final Provider<JobManager> jobManagerProvider;

  private final Provider<AutoConnectSignalStrengthLiveDataPreference> autoConnectSignalStrengthLiveDataPreferenceProvider;

  private final Provider<ILockConnectionLiveData> connectionLiveDataProvider;

  private final Provider<SignalStrengthSeekLiveDataPreference> signalStrengthSeekLiveDataPreferenceProvider;

  private final Provider<ILogger> loggerProvider;

  /**
   * Argument order here must match create() and the static provide method. The two signal strength
   * preferences have distinct types, so swapping their providers fails to compile. A null provider
   * is not caught here and only shows up as a NullPointerException when get() runs.
   */
  public ILockUserModule_ProvideOpenDoorSequenceFactory(ILockUserModule module,
      Provider<Context> contextProvider,
      Provider<MasterBleDeviceManager> masterBleDeviceManagerProvider,
      Provider<CoreModule.Injector> injectorProvider, Provider<JobManager> jobManagerProvider,
      Provider<AutoConnectSignalStrengthLiveDataPreference> autoConnectSignalStrengthLiveDataPreferenceProvider,
      Provider<ILockConnectionLiveData> connectionLiveDataProvider,
      Provider<SignalStrengthSeekLiveDataPreference> signalStrengthSeekLiveDataPreferenceProvider,
      Provider<ILogger> loggerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.masterBleDeviceManagerProvider = masterBleDeviceManagerProvider;
    this.injectorProvider = injectorProvider;
    this.jobManagerProvider = jobManagerProvider;
    this.autoConnectSignalStrengthLiveDataPreferenceProvider = autoConnectSignalStrengthLiveDataPreferenceProvider;
    this.connectionLiveDataProvider = connectionLiveDataProvider;
    this.signalStrengthSeekLiveDataPreferenceProvider = signalStrengthSeekLiveDataPreferenceProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public OpenDoorProcess get() {
    // Arguments are evaluated left to right, so the providers are queried in the order shown. If
    // one throws, the later ones are not asked and the module is never called.
    return provideOpenDoorSequence(module, contextProvider.get(), masterBleDeviceManagerProvider.get(), injectorProvider.get(), jobManagerProvider.get(), autoConnectSignalStrengthLiveDataPreferenceProvider.get(), connectionLiveDataProvider.get(), signalStrengthSeekLiveDataPreferenceProvider.get(), loggerProvider.get());
  }

  public static ILockUserModule_ProvideOpenDoorSequenceFactory create(ILockUserModule module,
      Provider<Context> contextProvider,
      Provider<MasterBleDeviceManager> masterBleDeviceManagerProvider,
      Provider<CoreModule.Injector> injectorProvider, Provider<JobManager> jobManagerProvider,
      Provider<AutoConnectSignalStrengthLiveDataPreference> autoConnectSignalStrengthLiveDataPreferenceProvider,
      Provider<ILockConnectionLiveData> connectionLiveDataProvider,
      Provider<SignalStrengthSeekLiveDataPreference> signalStrengthSeekLiveDataPreferenceProvider,
      Provider<ILogger> loggerProvider) {
    return new ILockUserModule_ProvideOpenDoorSequenceFactory(module, contextProvider, masterBleDeviceManagerProvider, injectorProvider, jobManagerProvider, autoConnectSignalStrengthLiveDataPreferenceProvider, connectionLiveDataProvider, signalStrengthSeekLiveDataPreferenceProvider, loggerProvider);
  }

  public static OpenDoorProcess provideOpenDoorSequence(ILockUserModule instance, Context context,
      MasterBleDeviceManager masterBleDeviceManager, CoreModule.Injector injector,
      JobManager jobManager,
      AutoConnectSignalStrengthLiveDataPreference autoConnectSignalStrengthLiveDataPreference,
      ILockConnectionLiveData connectionLiveData,
      SignalStrengthSeekLiveDataPreference signalStrengthSeekLiveDataPreference, ILogger logger) {
    // The module receives the values in parameter order, with the two signal strength preferences
    // passed as separate arguments.
    return Preconditions.checkNotNullFromProvides(instance.provideOpenDoorSequence(context, masterBleDeviceManager, injector, jobManager, autoConnectSignalStrengthLiveDataPreference, connectionLiveData, signalStrengthSeekLiveDataPreference, logger));
  }
}
