/*
 * Fills the four fields of an ILockJobFlowProvider.Dependencies object through Dagger's
 * MembersInjector contract. The providers are kept at construction. injectMembers fetches one
 * value from each, in the order dialog state, context, connection, device manager, and hands each
 * to a static setter that assigns the field directly. The fields are therefore written after the
 * object is built, and they are only usable once injection has run.
 */
package ru.sylarix.ilock.device.kco;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.device.kco.state.JobDialogLiveData;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;

public final class ILockJobFlowProvider_Dependencies_MembersInjector
    implements MembersInjector<ILockJobFlowProvider.Dependencies> {
  private final Provider<JobDialogLiveData> jobDialogLiveDataProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ILockConnectionLiveData> connectionProvider;

  private final Provider<MasterBleDeviceManager> deviceManagerProvider;

  /**
   * Keeps the providers without calling them.
   */
  public ILockJobFlowProvider_Dependencies_MembersInjector(
      Provider<JobDialogLiveData> jobDialogLiveDataProvider,
      Provider<Context> contextProvider,
      Provider<ILockConnectionLiveData> connectionProvider,
      Provider<MasterBleDeviceManager> deviceManagerProvider) {
    this.jobDialogLiveDataProvider = jobDialogLiveDataProvider;
    this.contextProvider = contextProvider;
    this.connectionProvider = connectionProvider;
    this.deviceManagerProvider = deviceManagerProvider;
  }

  public static MembersInjector<ILockJobFlowProvider.Dependencies> create(
      Provider<JobDialogLiveData> jobDialogLiveDataProvider,
      Provider<Context> contextProvider,
      Provider<ILockConnectionLiveData> connectionProvider,
      Provider<MasterBleDeviceManager> deviceManagerProvider) {
    return new ILockJobFlowProvider_Dependencies_MembersInjector(jobDialogLiveDataProvider, contextProvider, connectionProvider, deviceManagerProvider);
  }

  /**
   * Each call asks every provider again. With CoreModule's singleton bindings, separate
   * Dependencies objects receive the same JobDialogLiveData, ILockConnectionLiveData and
   * MasterBleDeviceManager instances. A throwing provider leaves the earlier fields already set.
   */
  @Override
  public void injectMembers(ILockJobFlowProvider.Dependencies instance) {
    injectJobDialogLiveData(instance, jobDialogLiveDataProvider.get());
    injectContext(instance, contextProvider.get());
    injectConnection(instance, connectionProvider.get());
    injectDeviceManager(instance, deviceManagerProvider.get());
  }

  public static void injectJobDialogLiveData(ILockJobFlowProvider.Dependencies instance,
      JobDialogLiveData jobDialogLiveData) {
    instance.jobDialogLiveData = jobDialogLiveData;
  }

  public static void injectContext(ILockJobFlowProvider.Dependencies instance, Context context) {
    instance.context = context;
  }

  public static void injectConnection(ILockJobFlowProvider.Dependencies instance,
      ILockConnectionLiveData connection) {
    instance.connection = connection;
  }

  /**
   * The manager is stored without member injection of its own. Its scanFilters field is only set
   * if CoreComponent.inject(MasterBleDeviceManager) is called on it.
   */
  public static void injectDeviceManager(ILockJobFlowProvider.Dependencies instance,
      MasterBleDeviceManager deviceManager) {
    instance.deviceManager = deviceManager;
  }
}
