/*
 * Fills fourteen fields of an AddKeyAutoPresenter after construction. Four of them are the same
 * collaborators AddKeyPresenter receives, under the same field names. The others are BLE
 * requirement live data, the permission controller registry, the background-work preference, an
 * OpenDoorProcess, an Android Context, key-fetching live data, a JobManager, a
 * CoreModule.Injector, the user database and the key-list refresh live data. Providers stay
 * unresolved until injectMembers, which calls get() on each in declaration order and passes the
 * result to a matching static setter. Callers that already hold a value can use one setter instead
 * of the full pass.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData;
import ru.sylarix.ilock.device.kco.base.JobManager;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.module.CoreModule;
import ru.sylarix.ilock.users.OpenDoorProcess;
import ru.sylarix.ilock.users.model.ILockGettingKeyLiveData;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListUpdateRequiredLiveData;
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference;
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference;
import ru.sylarix.ilock.users.sql.ILockUserDatabase;
import ru.sylarix.ilock.util.log.ILogger;
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry;

public final class AddKeyAutoPresenter_MembersInjector implements MembersInjector<AddKeyAutoPresenter> {
  private final Provider<ILogger> loggerProvider;

  private final Provider<ILockConnectionLiveData> iLockConnectionLiveDataProvider;

  private final Provider<MasterBleDeviceManager> masterDeviceManagerProvider;

  private final Provider<SignalStrengthSeekLiveDataPreference> signalStrengthSeekLiveDataPreferenceProvider;

  /**
   * Supplies the IBLERequirementsLiveData. The presenter field it fills is named
   * scannerRequirementsLiveData, so the provider takes that name rather than the type's.
   */
  private final Provider<IBLERequirementsLiveData> scannerRequirementsLiveDataProvider;

  private final Provider<FeaturePermissionControllerRegistry> featurePermissionControllerRegistryProvider;

  /**
   * Supplies the WorkInBackgroundLiveDataPreference; the presenter field is named
   * workInBackgroundPreference, without LiveData in the name.
   */
  private final Provider<WorkInBackgroundLiveDataPreference> workInBackgroundPreferenceProvider;

  /**
   * Supplies an OpenDoorProcess, which goes into the presenter's doorSequence field, so the
   * provider is named after the field, not the type.
   */
  private final Provider<OpenDoorProcess> doorSequenceProvider;

  private final Provider<Context> contextProvider;

  /**
   * Supplies the ILockGettingKeyLiveData; it is fetched tenth, right after the Context.
   */
  private final Provider<ILockGettingKeyLiveData> iLockGettingKeyLiveDataProvider;

  private final Provider<JobManager> jobManagerProvider;

  private final Provider<CoreModule.Injector> injectorProvider;

  private final Provider<ILockUserDatabase> databaseProvider;

  private final Provider<KeyListUpdateRequiredLiveData> keyListUpdateRequiredLiveDataProvider;

  /**
   * Each of the fourteen Provider type arguments is distinct, so passing the arguments in the
   * wrong order is a compile error rather than a silent mix-up. Null providers are not rejected
   * here and fail only when injectMembers calls get().
   */
  public AddKeyAutoPresenter_MembersInjector(Provider<ILogger> loggerProvider,
      Provider<ILockConnectionLiveData> iLockConnectionLiveDataProvider,
      Provider<MasterBleDeviceManager> masterDeviceManagerProvider,
      Provider<SignalStrengthSeekLiveDataPreference> signalStrengthSeekLiveDataPreferenceProvider,
      Provider<IBLERequirementsLiveData> scannerRequirementsLiveDataProvider,
      Provider<FeaturePermissionControllerRegistry> featurePermissionControllerRegistryProvider,
      Provider<WorkInBackgroundLiveDataPreference> workInBackgroundPreferenceProvider,
      Provider<OpenDoorProcess> doorSequenceProvider, Provider<Context> contextProvider,
      Provider<ILockGettingKeyLiveData> iLockGettingKeyLiveDataProvider,
      Provider<JobManager> jobManagerProvider, Provider<CoreModule.Injector> injectorProvider,
      Provider<ILockUserDatabase> databaseProvider,
      Provider<KeyListUpdateRequiredLiveData> keyListUpdateRequiredLiveDataProvider) {
    this.loggerProvider = loggerProvider;
    this.iLockConnectionLiveDataProvider = iLockConnectionLiveDataProvider;
    this.masterDeviceManagerProvider = masterDeviceManagerProvider;
    this.signalStrengthSeekLiveDataPreferenceProvider = signalStrengthSeekLiveDataPreferenceProvider;
    this.scannerRequirementsLiveDataProvider = scannerRequirementsLiveDataProvider;
    this.featurePermissionControllerRegistryProvider = featurePermissionControllerRegistryProvider;
    this.workInBackgroundPreferenceProvider = workInBackgroundPreferenceProvider;
    this.doorSequenceProvider = doorSequenceProvider;
    this.contextProvider = contextProvider;
    this.iLockGettingKeyLiveDataProvider = iLockGettingKeyLiveDataProvider;
    this.jobManagerProvider = jobManagerProvider;
    this.injectorProvider = injectorProvider;
    this.databaseProvider = databaseProvider;
    this.keyListUpdateRequiredLiveDataProvider = keyListUpdateRequiredLiveDataProvider;
  }

  /**
   * Static entry point with the same fourteen parameters in the same order as the constructor; it
   * adds no checks and returns a new injector.
   */
  public static MembersInjector<AddKeyAutoPresenter> create(Provider<ILogger> loggerProvider,
      Provider<ILockConnectionLiveData> iLockConnectionLiveDataProvider,
      Provider<MasterBleDeviceManager> masterDeviceManagerProvider,
      Provider<SignalStrengthSeekLiveDataPreference> signalStrengthSeekLiveDataPreferenceProvider,
      Provider<IBLERequirementsLiveData> scannerRequirementsLiveDataProvider,
      Provider<FeaturePermissionControllerRegistry> featurePermissionControllerRegistryProvider,
      Provider<WorkInBackgroundLiveDataPreference> workInBackgroundPreferenceProvider,
      Provider<OpenDoorProcess> doorSequenceProvider, Provider<Context> contextProvider,
      Provider<ILockGettingKeyLiveData> iLockGettingKeyLiveDataProvider,
      Provider<JobManager> jobManagerProvider, Provider<CoreModule.Injector> injectorProvider,
      Provider<ILockUserDatabase> databaseProvider,
      Provider<KeyListUpdateRequiredLiveData> keyListUpdateRequiredLiveDataProvider) {
    return new AddKeyAutoPresenter_MembersInjector(loggerProvider, iLockConnectionLiveDataProvider, masterDeviceManagerProvider, signalStrengthSeekLiveDataPreferenceProvider, scannerRequirementsLiveDataProvider, featurePermissionControllerRegistryProvider, workInBackgroundPreferenceProvider, doorSequenceProvider, contextProvider, iLockGettingKeyLiveDataProvider, jobManagerProvider, injectorProvider, databaseProvider, keyListUpdateRequiredLiveDataProvider);
  }

  /**
   * A second call repeats all fourteen get() calls and overwrites every field, so re-injecting an
   * existing presenter replaces its collaborators with whatever the providers return at that
   * moment.
   */
  @Override
  public void injectMembers(AddKeyAutoPresenter instance) {
    // Each get() runs just before its setter, so a provider that throws midway leaves a partly
    // filled presenter. For example, if the database provider fails at the thirteenth step, the
    // first twelve fields are already assigned and keyListUpdateRequiredLiveData keeps its
    // previous value.
    injectL(instance, loggerProvider.get());
    injectILockConnectionLiveData(instance, iLockConnectionLiveDataProvider.get());
    injectMasterDeviceManager(instance, masterDeviceManagerProvider.get());
    injectSignalStrengthSeekLiveDataPreference(instance, signalStrengthSeekLiveDataPreferenceProvider.get());
    injectScannerRequirementsLiveData(instance, scannerRequirementsLiveDataProvider.get());
    injectFeaturePermissionControllerRegistry(instance, featurePermissionControllerRegistryProvider.get());
    injectWorkInBackgroundPreference(instance, workInBackgroundPreferenceProvider.get());
    injectDoorSequence(instance, doorSequenceProvider.get());
    injectContext(instance, contextProvider.get());
    injectILockGettingKeyLiveData(instance, iLockGettingKeyLiveDataProvider.get());
    injectJobManager(instance, jobManagerProvider.get());
    injectInjector(instance, injectorProvider.get());
    injectDatabase(instance, databaseProvider.get());
    injectKeyListUpdateRequiredLiveData(instance, keyListUpdateRequiredLiveDataProvider.get());
  }

  /**
   * Each static setter writes one package-visible field with no null check, so passing null clears
   * that field. injectMembers goes through these same setters, so renaming a presenter field
   * breaks compilation at its matching setter.
   */
  public static void injectL(AddKeyAutoPresenter instance, ILogger logger) {
    instance.l = logger;
  }

  public static void injectILockConnectionLiveData(AddKeyAutoPresenter instance,
      ILockConnectionLiveData iLockConnectionLiveData) {
    instance.iLockConnectionLiveData = iLockConnectionLiveData;
  }

  public static void injectMasterDeviceManager(AddKeyAutoPresenter instance,
      MasterBleDeviceManager masterDeviceManager) {
    instance.masterDeviceManager = masterDeviceManager;
  }

  public static void injectSignalStrengthSeekLiveDataPreference(AddKeyAutoPresenter instance,
      SignalStrengthSeekLiveDataPreference signalStrengthSeekLiveDataPreference) {
    instance.signalStrengthSeekLiveDataPreference = signalStrengthSeekLiveDataPreference;
  }

  public static void injectScannerRequirementsLiveData(AddKeyAutoPresenter instance,
      IBLERequirementsLiveData scannerRequirementsLiveData) {
    instance.scannerRequirementsLiveData = scannerRequirementsLiveData;
  }

  public static void injectFeaturePermissionControllerRegistry(AddKeyAutoPresenter instance,
      FeaturePermissionControllerRegistry featurePermissionControllerRegistry) {
    instance.featurePermissionControllerRegistry = featurePermissionControllerRegistry;
  }

  public static void injectWorkInBackgroundPreference(AddKeyAutoPresenter instance,
      WorkInBackgroundLiveDataPreference workInBackgroundPreference) {
    instance.workInBackgroundPreference = workInBackgroundPreference;
  }

  public static void injectDoorSequence(AddKeyAutoPresenter instance,
      OpenDoorProcess doorSequence) {
    instance.doorSequence = doorSequence;
  }

  public static void injectContext(AddKeyAutoPresenter instance, Context context) {
    // The Context is stored exactly as given; no other context is derived from it here.
    instance.context = context;
  }

  public static void injectILockGettingKeyLiveData(AddKeyAutoPresenter instance,
      ILockGettingKeyLiveData iLockGettingKeyLiveData) {
    instance.iLockGettingKeyLiveData = iLockGettingKeyLiveData;
  }

  public static void injectJobManager(AddKeyAutoPresenter instance, JobManager jobManager) {
    instance.jobManager = jobManager;
  }

  /**
   * The parameter is the nested Injector type of CoreModule, which is separate from the
   * MembersInjector this class implements.
   */
  public static void injectInjector(AddKeyAutoPresenter instance, CoreModule.Injector injector) {
    instance.injector = injector;
  }

  public static void injectDatabase(AddKeyAutoPresenter instance, ILockUserDatabase database) {
    instance.database = database;
  }

  public static void injectKeyListUpdateRequiredLiveData(AddKeyAutoPresenter instance,
      KeyListUpdateRequiredLiveData keyListUpdateRequiredLiveData) {
    // injectMembers calls this setter last, so when that method returns without throwing, every
    // field from l through keyListUpdateRequiredLiveData has been written in the order listed
    // above.
    instance.keyListUpdateRequiredLiveData = keyListUpdateRequiredLiveData;
  }
}
