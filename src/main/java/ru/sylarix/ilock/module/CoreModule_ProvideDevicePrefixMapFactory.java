/*
 * Supplies the DevicePrefixMapWrapper from CoreModule.provideDevicePrefixMap. This is the type
 * that CoreModule_ProvideBleScannerFactory requests through its own provider.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.device.util.DevicePrefixMapWrapper;

public final class CoreModule_ProvideDevicePrefixMapFactory implements Factory<DevicePrefixMapWrapper> {
  private final CoreModule module;

  public CoreModule_ProvideDevicePrefixMapFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public DevicePrefixMapWrapper get() {
    return provideDevicePrefixMap(module);
  }

  public static CoreModule_ProvideDevicePrefixMapFactory create(CoreModule module) {
    return new CoreModule_ProvideDevicePrefixMapFactory(module);
  }

  public static DevicePrefixMapWrapper provideDevicePrefixMap(CoreModule module) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(module.provideDevicePrefixMap());
  }
}
