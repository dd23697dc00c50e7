/*
 * Exposes CoreModule.provideBleStatusToLocalizedStringHelper as a Factory so the graph can obtain
 * the helper. It fails with a NullPointerException if the module returns null.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.util.BleStatusToLocalizedStringHelper;

public final class CoreModule_ProvideBleStatusToLocalizedStringHelperFactory implements Factory<BleStatusToLocalizedStringHelper> {
  private final CoreModule module;

  public CoreModule_ProvideBleStatusToLocalizedStringHelperFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public BleStatusToLocalizedStringHelper get() {
    // The instance method only forwards to the static one, so code that holds just the module can
    // skip building this factory.
    return provideBleStatusToLocalizedStringHelper(module);
  }

  public static CoreModule_ProvideBleStatusToLocalizedStringHelperFactory create(
      CoreModule module) {
    return new CoreModule_ProvideBleStatusToLocalizedStringHelperFactory(module);
  }

  public static BleStatusToLocalizedStringHelper provideBleStatusToLocalizedStringHelper(
      CoreModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideBleStatusToLocalizedStringHelper());
  }
}
