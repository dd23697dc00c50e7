/*
 * Fills twelve fields of an ILockUserService from providers handed in once at construction.
 * injectMembers asks each provider for a value and passes it to a matching static inject method,
 * which assigns the service's field directly, so those fields must stay reachable from this
 * package and non-final. The static methods can also be called alone to set a single field without
 * building the whole injector. No value is checked for null here; whatever a provider returns is
 * stored.
 */
package ru.sylarix.ilock.users;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData;
import ru.sylarix.ilock.device.device.util.SystemUtils;
import ru.sylarix.ilock.users.model.KeyListChangedLiveData;
import ru.sylarix.ilock.users.model.ServiceNotificationLiveData;
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference;
import ru.sylarix.ilock.users.sql.ILockUserDatabase;
import ru.sylarix.ilock.users.util.ILockNotificationManager;
import ru.sylarix.ilock.users.util.Scanner;
import ru.sylarix.ilock.users.util.UserIcons;
import ru.sylarix.ilock.util.log.ILogger;

public final class ILockUserService_MembersInjector implements MembersInjector<ILockUserService> {
  /**
   * Providers are kept rather than values, so each injectMembers call pulls fresh values. For
   * bindings from ILockUserModule, which has no scope annotation, that means a new object per
   * call.
   */
  private final Provider<ILogger> loggerProvider;

  private final Provider<Context> contextProvider;

  private final Provider<Scanner> scannerProvider;

  private final Provider<IBLERequirementsLiveData> scannerRequirementsProvider;

  private final Provider<SystemUtils> systemUtilsProvider;

  private final Provider<ILockUserDatabase> databaseProvider;

  /**
   * Supplies the OpenDoorProcess that ends up in the field named doorSequence; ILockUserModule
   * builds it from eight collaborators on every request.
   */
  private final Provider<OpenDoorProcess> doorSequenceProvider;

  private final Provider<ILockNotificationManager> notificationsProvider;

  private final Provider<ServiceNotificationLiveData> notificationLiveDataProvider;

  private final Provider<WorkInBackgroundLiveDataPreference> workInBackgroundLiveDataPreferenceProvider;

  private final Provider<UserIcons> usericonsProvider;

  private final Provider<KeyListChangedLiveData> keyListChangedLiveDataProvider;

  /**
   * All parameters are Provider types and are passed by position, so create and this constructor
   * must list them in the same order. The compiler catches a swap only when the two element types
   * differ.
   */
  public ILockUserService_MembersInjector(
      Provider<ILogger> loggerProvider, 
      Provider<Context> contextProvider, 
      Provider<Scanner> scannerProvider, 
      Provider<IBLERequirementsLiveData> scannerRequirementsProvider, 
      Provider<SystemUtils> systemUtilsProvider, 
      Provider<ILockUserDatabase> databaseProvider, 
      Provider<OpenDoorProcess> doorSequenceProvider, 
      Provider<ILockNotificationManager> notificationsProvider, 
      Provider<ServiceNotificationLiveData> notificationLiveDataProvider, 
      Provider<WorkInBackgroundLiveDataPreference> workInBackgroundLiveDataPreferenceProvider, 
      Provider<UserIcons> usericonsProvider, 
      Provider<KeyListChangedLiveData> keyListChangedLiveDataProvider) {  
    this.loggerProvider = loggerProvider;
    this.contextProvider = contextProvider;
    this.scannerProvider = scannerProvider;
    this.scannerRequirementsProvider = scannerRequirementsProvider;
    this.systemUtilsProvider = systemUtilsProvider;
    this.databaseProvider = databaseProvider;
    this.doorSequenceProvider = doorSequenceProvider;
    this.notificationsProvider = notificationsProvider;
    this.notificationLiveDataProvider = notificationLiveDataProvider;
    this.workInBackgroundLiveDataPreferenceProvider = workInBackgroundLiveDataPreferenceProvider;
    this.usericonsProvider = usericonsProvider;
    this.keyListChangedLiveDataProvider = keyListChangedLiveDataProvider;
  }

  /**
   * Fields are assigned in the order listed. A provider that throws stops injection partway, which
   * leaves the later fields, such as keyListChangedLiveData, unset.
   */
  @Override
  public void injectMembers(ILockUserService instance) {
    // injectL writes the logger into the service's field named l.
    injectL(instance, loggerProvider.get());
    injectContext(instance, contextProvider.get());
    // The Scanner that ILockUserModule builds wraps its own background-work preference. Both
    // bindings are unscoped, so that preference is a different object from the one
    // injectWorkInBackgroundLiveDataPreference sets below.
    injectScanner(instance, scannerProvider.get());
    injectScannerRequirements(instance, scannerRequirementsProvider.get());
    injectSystemUtils(instance, systemUtilsProvider.get());
    // provideDatabase constructs a new ILockUserDatabase from the context on each request, so this
    // service holds its own instance.
    injectDatabase(instance, databaseProvider.get());
    injectDoorSequence(instance, doorSequenceProvider.get());
    injectNotifications(instance, notificationsProvider.get());
    injectNotificationLiveData(instance, notificationLiveDataProvider.get());
    injectWorkInBackgroundLiveDataPreference(instance, workInBackgroundLiveDataPreferenceProvider.get());
    injectUsericons(instance, usericonsProvider.get());
    injectKeyListChangedLiveData(instance, keyListChangedLiveDataProvider.get());
  }

  /**
   * Static entry that returns a new injector. It holds no cache, so each call yields a distinct
   * object.
   */
  public static MembersInjector<ILockUserService> create(
      Provider<ILogger> loggerProvider, 
      Provider<Context> contextProvider, 
      Provider<Scanner> scannerProvider, 
      Provider<IBLERequirementsLiveData> scannerRequirementsProvider, 
      Provider<SystemUtils> systemUtilsProvider, 
      Provider<ILockUserDatabase> databaseProvider, 
      Provider<OpenDoorProcess> doorSequenceProvider, 
      Provider<ILockNotificationManager> notificationsProvider, 
      Provider<ServiceNotificationLiveData> notificationLiveDataProvider, 
      Provider<WorkInBackgroundLiveDataPreference> workInBackgroundLiveDataPreferenceProvider, 
      Provider<UserIcons> usericonsProvider, 
      Provider<KeyListChangedLiveData> keyListChangedLiveDataProvider) {  return new ILockUserService_MembersInjector(loggerProvider, contextProvider, scannerProvider, scannerRequirementsProvider, systemUtilsProvider, databaseProvider, doorSequenceProvider, notificationsProvider, notificationLiveDataProvider, workInBackgroundLiveDataPreferenceProvider, usericonsProvider, keyListChangedLiveDataProvider);
  }

  /**
   * Each static inject method does one plain field write, with no null check and no return value.
   */
  public static void injectL(ILockUserService instance, ILogger logger) {
    instance.l = logger;
  }

  public static void injectContext(ILockUserService instance, Context context) {
    instance.context = context;
  }

  public static void injectScanner(ILockUserService instance, Scanner scanner) {
    instance.scanner = scanner;
  }

  public static void injectScannerRequirements(ILockUserService instance, IBLERequirementsLiveData scannerRequirements) {
    instance.scannerRequirements = scannerRequirements;
  }

  public static void injectSystemUtils(ILockUserService instance, SystemUtils systemUtils) {
    instance.systemUtils = systemUtils;
  }

  public static void injectDatabase(ILockUserService instance, ILockUserDatabase database) {
    instance.database = database;
  }

  public static void injectDoorSequence(ILockUserService instance, OpenDoorProcess doorSequence) {
    instance.doorSequence = doorSequence;
  }

  public static void injectNotifications(ILockUserService instance, ILockNotificationManager notifications) {
    instance.notifications = notifications;
  }

  public static void injectNotificationLiveData(ILockUserService instance, ServiceNotificationLiveData notificationLiveData) {
    instance.notificationLiveData = notificationLiveData;
  }

  public static void injectWorkInBackgroundLiveDataPreference(ILockUserService instance, WorkInBackgroundLiveDataPreference workInBackgroundLiveDataPreference) {
    instance.workInBackgroundLiveDataPreference = workInBackgroundLiveDataPreference;
  }

  public static void injectUsericons(ILockUserService instance, UserIcons usericons) {
    instance.usericons = usericons;
  }

  public static void injectKeyListChangedLiveData(ILockUserService instance, KeyListChangedLiveData keyListChangedLiveData) {
    instance.keyListChangedLiveData = keyListChangedLiveData;
  }
}
