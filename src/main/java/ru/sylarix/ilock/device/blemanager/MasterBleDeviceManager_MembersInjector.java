/*
 * Sets the scanFilters list on a MasterBleDeviceManager that already exists. injectMembers fetches
 * the list from the provider once per call, and the static setter assigns it to the field.
 */
package ru.sylarix.ilock.device.blemanager;

import dagger.MembersInjector;

import java.util.List;

import javax.inject.Provider;

import net.talsaren.kab.scanner.BleScanFilter;

public final class MasterBleDeviceManager_MembersInjector
    implements MembersInjector<MasterBleDeviceManager> {
  private final Provider<List<BleScanFilter>> scanFiltersProvider;

  public MasterBleDeviceManager_MembersInjector(
      Provider<List<BleScanFilter>> scanFiltersProvider) {
    this.scanFiltersProvider = scanFiltersProvider;
  }

  public static MembersInjector<MasterBleDeviceManager> create(
      Provider<List<BleScanFilter>> scanFiltersProvider) {
    return new MasterBleDeviceManager_MembersInjector(scanFiltersProvider);
  }

  @Override
  public void injectMembers(MasterBleDeviceManager instance) {
    // The list reference is stored as is, so later changes to that list are seen by the manager.
    injectScanFilters(instance, scanFiltersProvider.get());
  }

  public static void injectScanFilters(MasterBleDeviceManager instance,
      List<BleScanFilter> scanFilters) {
    instance.scanFilters = scanFilters;
  }
}
