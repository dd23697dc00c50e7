/*
 * Supplies the IBleScanner by passing the DevicePrefixMapWrapper from its provider to
 * CoreModule.provideBleScanner, then checks that the result is not null.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.talsaren.kab.scanner.IBleScanner;

import ru.sylarix.ilock.device.util.DevicePrefixMapWrapper;

public final class CoreModule_ProvideBleScannerFactory implements Factory<IBleScanner> {
  private final CoreModule module;

  private final Provider<DevicePrefixMapWrapper> mapWrapperProvider;

  public CoreModule_ProvideBleScannerFactory(CoreModule module,
      Provider<DevicePrefixMapWrapper> mapWrapperProvider) {
    this.module = module;
    this.mapWrapperProvider = mapWrapperProvider;
  }

  @Override
  public IBleScanner get() {
    // The wrapper provider is asked again on each call, because this factory caches nothing.
    return provideBleScanner(module, mapWrapperProvider.get());
  }

  public static CoreModule_ProvideBleScannerFactory create(CoreModule module,
      Provider<DevicePrefixMapWrapper> mapWrapperProvider) {
    return new CoreModule_ProvideBleScannerFactory(module, mapWrapperProvider);
  }

  public static IBleScanner provideBleScanner(CoreModule module,
      DevicePrefixMapWrapper mapWrapper) {
    // A null from the module method becomes a NullPointerException here instead of a null scanner.
    return Preconditions.checkNotNullFromProvides(module.provideBleScanner(mapWrapper));
  }
}
