/*
 * Sets fourteen dependency fields of a ScannerPresenter from Providers stored by the constructor
 * or create. injectMembers walks them in a fixed order, calling each Provider's get and passing
 * the value to a static setter that assigns one package-visible field. Unlike
 * ILockUserPresenter_MembersInjector, every dependency here, SystemUtils included, is resolved
 * eagerly with get rather than wrapped in a Lazy. As a result, the cost of building each
 * dependency is paid during injection.
 */
package ru.sylarix.ilock.users.mvp.scanner;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData;
import ru.sylarix.ilock.device.device.util.SystemUtils;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.users.OpenDoorProcess;
import ru.sylarix.ilock.users.preference.ScannerNotificationsLiveDataPreference;
import ru.sylarix.ilock.users.preference.ShowAboutDeviceLiveDataPreference;
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference;
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference;
import ru.sylarix.ilock.users.sql.ILockUserDatabase;
import ru.sylarix.ilock.util.log.ILogger;
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry;
import ru.sylarix.ilock.view.ILockCommonIcons;

public final class ScannerPresenter_MembersInjector implements MembersInjector<ScannerPresenter> {
  private final Provider<ILogger> lProvider;

  /**
   * Feeds the field scannerRequirementsLiveData. The setter writes that field name, not one
   * derived from the IBLERequirementsLiveData type.
   */
  private final Provider<IBLERequirementsLiveData> scannerRequirementsLiveDataProvider;

  private final Provider<ILockConnectionLiveData> iLockConnectionLiveDataProvider;

  private final Provider<SystemUtils> systemUtilsProvider;

  private final Provider<ILockCommonIcons> iconsProvider;

  /**
   * databaseProvider.get runs on every injectMembers call. Whether it returns one shared database
   * object depends on how ILockUserDatabase is bound, not on this class.
   */
  private final Provider<ILockUserDatabase> databaseProvider;

  /**
   * The OpenDoorProcess obtained here is stored in the field doorSequence.
   */
  private final Provider<OpenDoorProcess> doorSequenceProvider;

  private final Provider<MasterBleDeviceManager> masterDeviceManagerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<FeaturePermissionControllerRegistry>
      featurePermissionControllerRegistryProvider;

  private final Provider<WorkInBackgroundLiveDataPreference> workInBackgroundPreferenceProvider;

  private final Provider<ShowAboutDeviceLiveDataPreference>
      showAboutDeviceLiveDataPreferenceProvider;

  private final Provider<SignalStrengthSeekLiveDataPreference>
      signalStrengthSeekLiveDataPreferenceProvider;

  /**
   * A ScannerNotificationsLiveDataPreference is stored as showNotificationsLiveDataPreference.
   * ScannerFragment receives the same type under another field name, and whether both get one
   * object depends on that type's binding.
   */
  private final Provider<ScannerNotificationsLiveDataPreference>
      showNotificationsLiveDataPreferenceProvider;

  /**
   * Fourteen Providers, all of distinct types, so swapping two arguments fails to compile instead
   * of injecting the wrong object. They are stored without being called.
   */
  public ScannerPresenter_MembersInjector(
      Provider<ILogger> lProvider,
      Provider<IBLERequirementsLiveData> scannerRequirementsLiveDataProvider,
      Provider<ILockConnectionLiveData> iLockConnectionLiveDataProvider,
      Provider<SystemUtils> systemUtilsProvider,
      Provider<ILockCommonIcons> iconsProvider,
      Provider<ILockUserDatabase> databaseProvider,
      Provider<OpenDoorProcess> doorSequenceProvider,
      Provider<MasterBleDeviceManager> masterDeviceManagerProvider,
      Provider<Context> contextProvider,
      Provider<FeaturePermissionControllerRegistry> featurePermissionControllerRegistryProvider,
      Provider<WorkInBackgroundLiveDataPreference> workInBackgroundPreferenceProvider,
      Provider<ShowAboutDeviceLiveDataPreference> showAboutDeviceLiveDataPreferenceProvider,
      Provider<SignalStrengthSeekLiveDataPreference> signalStrengthSeekLiveDataPreferenceProvider,
      Provider<ScannerNotificationsLiveDataPreference> showNotificationsLiveDataPreferenceProvider) {
    this.lProvider = lProvider;
    this.scannerRequirementsLiveDataProvider = scannerRequirementsLiveDataProvider;
    this.iLockConnectionLiveDataProvider = iLockConnectionLiveDataProvider;
    this.systemUtilsProvider = systemUtilsProvider;
    this.iconsProvider = iconsProvider;
    this.databaseProvider = databaseProvider;
    this.doorSequenceProvider = doorSequenceProvider;
    this.masterDeviceManagerProvider = masterDeviceManagerProvider;
    this.contextProvider = contextProvider;
    this.featurePermissionControllerRegistryProvider = featurePermissionControllerRegistryProvider;
    this.workInBackgroundPreferenceProvider = workInBackgroundPreferenceProvider;
    this.showAboutDeviceLiveDataPreferenceProvider = showAboutDeviceLiveDataPreferenceProvider;
    this.signalStrengthSeekLiveDataPreferenceProvider = signalStrengthSeekLiveDataPreferenceProvider;
    this.showNotificationsLiveDataPreferenceProvider = showNotificationsLiveDataPreferenceProvider;
  }

  /**
   * Same as the constructor, but returns the MembersInjector interface type.
   */
  public static MembersInjector<ScannerPresenter> create(
      Provider<ILogger> lProvider,
      Provider<IBLERequirementsLiveData> scannerRequirementsLiveDataProvider,
      Provider<ILockConnectionLiveData> iLockConnectionLiveDataProvider,
      Provider<SystemUtils> systemUtilsProvider,
      Provider<ILockCommonIcons> iconsProvider,
      Provider<ILockUserDatabase> databaseProvider,
      Provider<OpenDoorProcess> doorSequenceProvider,
      Provider<MasterBleDeviceManager> masterDeviceManagerProvider,
      Provider<Context> contextProvider,
      Provider<FeaturePermissionControllerRegistry> featurePermissionControllerRegistryProvider,
      Provider<WorkInBackgroundLiveDataPreference> workInBackgroundPreferenceProvider,
      Provider<ShowAboutDeviceLiveDataPreference> showAboutDeviceLiveDataPreferenceProvider,
      Provider<SignalStrengthSeekLiveDataPreference> signalStrengthSeekLiveDataPreferenceProvider,
      Provider<ScannerNotificationsLiveDataPreference> showNotificationsLiveDataPreferenceProvider) {
    return new ScannerPresenter_MembersInjector(lProvider, scannerRequirementsLiveDataProvider, iLockConnectionLiveDataProvider, systemUtilsProvider, iconsProvider, databaseProvider, doorSequenceProvider, masterDeviceManagerProvider, contextProvider, featurePermissionControllerRegistryProvider, workInBackgroundPreferenceProvider, showAboutDeviceLiveDataPreferenceProvider, signalStrengthSeekLiveDataPreferenceProvider, showNotificationsLiveDataPreferenceProvider);
  }

  /**
   * Each get is followed immediately by its assignment, in the listed order. If
   * databaseProvider.get throws, the first five fields are already set and the remaining nine keep
   * their earlier values, null on a fresh presenter that gives them no initial value. A second
   * call on the same presenter resolves all fourteen again and overwrites every field.
   */
  @Override
  public void injectMembers(ScannerPresenter instance) {
    injectL(instance, lProvider.get());
    injectScannerRequirementsLiveData(instance, scannerRequirementsLiveDataProvider.get());
    injectILockConnectionLiveData(instance, iLockConnectionLiveDataProvider.get());
    // SystemUtils is resolved immediately here, whereas the main presenter defers it through a
    // Lazy.
    injectSystemUtils(instance, systemUtilsProvider.get());
    injectIcons(instance, iconsProvider.get());
    injectDatabase(instance, databaseProvider.get());
    injectDoorSequence(instance, doorSequenceProvider.get());
    injectMasterDeviceManager(instance, masterDeviceManagerProvider.get());
    injectContext(instance, contextProvider.get());
    injectFeaturePermissionControllerRegistry(instance, featurePermissionControllerRegistryProvider.get());
    injectWorkInBackgroundPreference(instance, workInBackgroundPreferenceProvider.get());
    injectShowAboutDeviceLiveDataPreference(instance, showAboutDeviceLiveDataPreferenceProvider.get());
    injectSignalStrengthSeekLiveDataPreference(instance, signalStrengthSeekLiveDataPreferenceProvider.get());
    injectShowNotificationsLiveDataPreference(instance, showNotificationsLiveDataPreferenceProvider.get());
  }

  /**
   * These setters only assign, with no checks, so passing null stores null, and a null instance
   * throws NullPointerException.
   */
  public static void injectL(ScannerPresenter instance, ILogger l) {
    instance.l = l;
  }

  public static void injectScannerRequirementsLiveData(ScannerPresenter instance,
      IBLERequirementsLiveData scannerRequirementsLiveData) {
    instance.scannerRequirementsLiveData = scannerRequirementsLiveData;
  }

  public static void injectILockConnectionLiveData(ScannerPresenter instance,
      ILockConnectionLiveData iLockConnectionLiveData) {
    instance.iLockConnectionLiveData = iLockConnectionLiveData;
  }

  public static void injectSystemUtils(ScannerPresenter instance, SystemUtils systemUtils) {
    instance.systemUtils = systemUtils;
  }

  public static void injectIcons(ScannerPresenter instance, ILockCommonIcons icons) {
    instance.icons = icons;
  }

  public static void injectDatabase(ScannerPresenter instance, ILockUserDatabase database) {
    instance.database = database;
  }

  /**
   * The setter name follows the field doorSequence, not the OpenDoorProcess type.
   */
  public static void injectDoorSequence(ScannerPresenter instance, OpenDoorProcess doorSequence) {
    instance.doorSequence = doorSequence;
  }

  public static void injectMasterDeviceManager(ScannerPresenter instance,
      MasterBleDeviceManager masterDeviceManager) {
    instance.masterDeviceManager = masterDeviceManager;
  }

  public static void injectContext(ScannerPresenter instance, Context context) {
    instance.context = context;
  }

  public static void injectFeaturePermissionControllerRegistry(ScannerPresenter instance,
      FeaturePermissionControllerRegistry featurePermissionControllerRegistry) {
    instance.featurePermissionControllerRegistry = featurePermissionControllerRegistry;
  }

  public static void injectWorkInBackgroundPreference(ScannerPresenter instance,
      WorkInBackgroundLiveDataPreference workInBackgroundPreference) {
    instance.workInBackgroundPreference = workInBackgroundPreference;
  }

  public static void injectShowAboutDeviceLiveDataPreference(ScannerPresenter instance,
      ShowAboutDeviceLiveDataPreference showAboutDeviceLiveDataPreference) {
    instance.showAboutDeviceLiveDataPreference = showAboutDeviceLiveDataPreference;
  }

  public static void injectSignalStrengthSeekLiveDataPreference(ScannerPresenter instance,
      SignalStrengthSeekLiveDataPreference signalStrengthSeekLiveDataPreference) {
    instance.signalStrengthSeekLiveDataPreference = signalStrengthSeekLiveDataPreference;
  }

  /**
   * This is the last assignment, so a failure in any earlier get leaves this preference field
   * unset.
   */
  public static void injectShowNotificationsLiveDataPreference(ScannerPresenter instance,
      ScannerNotificationsLiveDataPreference showNotificationsLiveDataPreference) {
    instance.showNotificationsLiveDataPreference = showNotificationsLiveDataPreference;
  }
}
