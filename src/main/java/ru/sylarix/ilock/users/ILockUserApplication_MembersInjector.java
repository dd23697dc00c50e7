/*
 * Sets the master BLE device manager into an ILockUserApplication after construction.
 * injectMembers asks the provider for an instance and hands it to the static
 * injectMasterDeviceManager, which writes the application's field directly, so that field must
 * stay non-private to this package and non-final.
 */
package ru.sylarix.ilock.users;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;

public final class ILockUserApplication_MembersInjector implements MembersInjector<ILockUserApplication> {
  private final Provider<MasterBleDeviceManager> masterDeviceManagerProvider;

  public ILockUserApplication_MembersInjector(Provider<MasterBleDeviceManager> masterDeviceManagerProvider) {
    this.masterDeviceManagerProvider = masterDeviceManagerProvider;
  }

  @Override
  public void injectMembers(ILockUserApplication instance) {
    // The provider is asked again on every call, so injecting the same application twice fetches a
    // second value.
    injectMasterDeviceManager(instance, masterDeviceManagerProvider.get());
  }

  public static MembersInjector<ILockUserApplication> create(Provider<MasterBleDeviceManager> masterDeviceManagerProvider) {
    return new ILockUserApplication_MembersInjector(masterDeviceManagerProvider);
  }

  public static void injectMasterDeviceManager(ILockUserApplication instance, MasterBleDeviceManager masterDeviceManager) {
    instance.masterDeviceManager = masterDeviceManager;
  }
}
