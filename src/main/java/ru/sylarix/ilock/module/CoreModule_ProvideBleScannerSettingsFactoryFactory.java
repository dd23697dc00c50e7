/*
 * Hands out the BleScannerSettingsFactory built by CoreModule.provideBleScannerSettingsFactory,
 * which takes no inputs, and rejects a null result.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.device.blemanager.scan.BleScannerSettingsFactory;

public final class CoreModule_ProvideBleScannerSettingsFactoryFactory implements Factory<BleScannerSettingsFactory> {
  private final CoreModule module;

  public CoreModule_ProvideBleScannerSettingsFactoryFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public BleScannerSettingsFactory get() {
    // Each call goes back to the module, so whether a fresh object comes back depends only on the
    // module method.
    return provideBleScannerSettingsFactory(module);
  }

  public static CoreModule_ProvideBleScannerSettingsFactoryFactory create(CoreModule module) {
    return new CoreModule_ProvideBleScannerSettingsFactoryFactory(module);
  }

  public static BleScannerSettingsFactory provideBleScannerSettingsFactory(CoreModule module) {
    // checkNotNullFromProvides throws a NullPointerException on a null return.
    return Preconditions.checkNotNullFromProvides(module.provideBleScannerSettingsFactory());
  }
}
