/*
 * Supplies ScannerViewModel instances to Dagger by resolving six dependencies from their providers
 * and passing them, with the stored module, to ILockUserModule.provideScannerViewModel. The
 * constructor and create only store references, and resolution waits until get is called. The
 * static provideScannerViewModel holds the module call and its null check, so get and any caller
 * that already has the dependencies share one path. Nothing is cached here, so each get call asks
 * the module again.
 */
package ru.sylarix.ilock.users.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import net.talsaren.kab.scanner.BleScanFilter;

import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.device.blemanager.scan.BleScannerSettingsFactory;
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.users.util.ScannerViewModel;
import ru.sylarix.ilock.util.log.ILogger;

public final class ILockUserModule_ProvideScannerViewModelFactory implements Factory<ScannerViewModel> {
  /**
   * The module is the receiver of every provideScannerViewModel call and is never replaced after
   * construction.
   */
  private final ILockUserModule module;

  private final javax.inject.Provider<IBLERequirementsLiveData> scannerRequirementsProvider;

  private final javax.inject.Provider<MasterBleDeviceManager> masterBleDeviceManagerProvider;

  private final javax.inject.Provider<BleScannerSettingsFactory> scannerSettingsFactoryProvider;

  /**
   * Whatever list this provider returns is handed to the module unchanged; an empty list is
   * forwarded as is, since no check is made here.
   */
  private final javax.inject.Provider<List<BleScanFilter>> scanFiltersProvider;

  private final javax.inject.Provider<ILogger> loggerProvider;

  private final javax.inject.Provider<ILockConnectionLiveData> connectionLiveDataProvider;

  /**
   * Only stores references and calls no provider, so building the factory cannot fail because a
   * dependency is not ready yet.
   */
  public ILockUserModule_ProvideScannerViewModelFactory(ILockUserModule module,
      javax.inject.Provider<IBLERequirementsLiveData> scannerRequirementsProvider,
      javax.inject.Provider<MasterBleDeviceManager> masterBleDeviceManagerProvider,
      javax.inject.Provider<BleScannerSettingsFactory> scannerSettingsFactoryProvider,
      javax.inject.Provider<List<BleScanFilter>> scanFiltersProvider,
      javax.inject.Provider<ILogger> loggerProvider,
      javax.inject.Provider<ILockConnectionLiveData> connectionLiveDataProvider) {
    this.module = module;
    this.scannerRequirementsProvider = scannerRequirementsProvider;
    this.masterBleDeviceManagerProvider = masterBleDeviceManagerProvider;
    this.scannerSettingsFactoryProvider = scannerSettingsFactoryProvider;
    this.scanFiltersProvider = scanFiltersProvider;
    this.loggerProvider = loggerProvider;
    this.connectionLiveDataProvider = connectionLiveDataProvider;
  }

  @Override
  public ScannerViewModel get() {
    // Java evaluates arguments left to right, so the providers are resolved in declaration order,
    // requirements first and connection live data last, before the module method runs. An
    // exception from any provider ends the call before the module is reached.
    return provideScannerViewModel(module, scannerRequirementsProvider.get(), masterBleDeviceManagerProvider.get(), scannerSettingsFactoryProvider.get(), scanFiltersProvider.get(), loggerProvider.get(), connectionLiveDataProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same arguments in the same order.
   */
  public static ILockUserModule_ProvideScannerViewModelFactory create(ILockUserModule module,
      javax.inject.Provider<IBLERequirementsLiveData> scannerRequirementsProvider,
      javax.inject.Provider<MasterBleDeviceManager> masterBleDeviceManagerProvider,
      javax.inject.Provider<BleScannerSettingsFactory> scannerSettingsFactoryProvider,
      javax.inject.Provider<List<BleScanFilter>> scanFiltersProvider,
      javax.inject.Provider<ILogger> loggerProvider,
      javax.inject.Provider<ILockConnectionLiveData> connectionLiveDataProvider) {
    return new ILockUserModule_ProvideScannerViewModelFactory(module, scannerRequirementsProvider, masterBleDeviceManagerProvider, scannerSettingsFactoryProvider, scanFiltersProvider, loggerProvider, connectionLiveDataProvider);
  }

  public static ScannerViewModel provideScannerViewModel(ILockUserModule instance,
      IBLERequirementsLiveData scannerRequirements, MasterBleDeviceManager masterBleDeviceManager,
      BleScannerSettingsFactory scannerSettingsFactory, List<BleScanFilter> scanFilters,
      ILogger logger, ILockConnectionLiveData connectionLiveData) {
    // checkNotNullFromProvides returns the module's result unchanged but throws a
    // NullPointerException if it is null, so a caller never receives a null ScannerViewModel.
    return Preconditions.checkNotNullFromProvides(instance.provideScannerViewModel(scannerRequirements, masterBleDeviceManager, scannerSettingsFactory, scanFilters, logger, connectionLiveData));
  }
}
