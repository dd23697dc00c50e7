/*
 * Assembles the MasterBleDeviceManager from four inputs taken from providers: a Context, an
 * IBleScanner, an IBLERequirementsLiveData and an ILogger. The scanner and requirements types are
 * the outputs of CoreModule_ProvideBleScannerFactory and
 * CoreModule_ProvideBLEScannerRequirementsFactory in this package. When those providers are wired
 * in here, this factory sits at the end of that chain.
 */
package ru.sylarix.ilock.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.talsaren.kab.scanner.IBleScanner;

import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData;
import ru.sylarix.ilock.util.log.ILogger;

public final class CoreModule_ProvideMasterDeviceManagerFactory implements Factory<MasterBleDeviceManager> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  private final Provider<IBleScanner> scannerProvider;

  /**
   * Named for the scanner but typed as IBLERequirementsLiveData, the same type that the BLE
   * requirements factory returns.
   */
  private final Provider<IBLERequirementsLiveData> scannerRequirementsProvider;

  private final Provider<ILogger> loggerProvider;

  public CoreModule_ProvideMasterDeviceManagerFactory(CoreModule module,
      Provider<Context> contextProvider, Provider<IBleScanner> scannerProvider,
      Provider<IBLERequirementsLiveData> scannerRequirementsProvider,
      Provider<ILogger> loggerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.scannerProvider = scannerProvider;
    this.scannerRequirementsProvider = scannerRequirementsProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public MasterBleDeviceManager get() {
    // Each get resolves all four providers in parameter order, Context first and logger last, and
    // then makes one module call. A provider that throws stops the lookups that follow it.
    return provideMasterDeviceManager(module, contextProvider.get(), scannerProvider.get(), scannerRequirementsProvider.get(), loggerProvider.get());
  }

  public static CoreModule_ProvideMasterDeviceManagerFactory create(CoreModule module,
      Provider<Context> contextProvider, Provider<IBleScanner> scannerProvider,
      Provider<IBLERequirementsLiveData> scannerRequirementsProvider,
      Provider<ILogger> loggerProvider) {
    return new CoreModule_ProvideMasterDeviceManagerFactory(module, contextProvider, scannerProvider, scannerRequirementsProvider, loggerProvider);
  }

  public static MasterBleDeviceManager provideMasterDeviceManager(CoreModule module, Context context,
      IBleScanner scanner, IBLERequirementsLiveData scannerRequirements, ILogger logger) {
    // checkNotNullFromProvides rejects a null manager with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideMasterDeviceManager(context, scanner, scannerRequirements, logger));
  }
}
