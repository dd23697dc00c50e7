/*
 * Supplies the DallasKeyFormatter from CoreModule.provideDallasKeyFormatter, which needs no other
 * dependencies, and refuses a null return.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.view.DallasKeyFormatter;

public final class CoreModule_ProvideDallasKeyFormatterFactory implements Factory<DallasKeyFormatter> {
  private final CoreModule module;

  public CoreModule_ProvideDallasKeyFormatterFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public DallasKeyFormatter get() {
    // Delegates to the static method so that both entry points share the same null check.
    return provideDallasKeyFormatter(module);
  }

  public static CoreModule_ProvideDallasKeyFormatterFactory create(CoreModule module) {
    return new CoreModule_ProvideDallasKeyFormatterFactory(module);
  }

  public static DallasKeyFormatter provideDallasKeyFormatter(CoreModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideDallasKeyFormatter());
  }
}
