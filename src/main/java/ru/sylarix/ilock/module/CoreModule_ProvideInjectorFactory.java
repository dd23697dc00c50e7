/*
 * Hands out the CoreModule.Injector returned by CoreModule.provideInjector and rejects a null
 * result.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideInjectorFactory implements Factory<CoreModule.Injector> {
  private final CoreModule module;

  public CoreModule_ProvideInjectorFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public CoreModule.Injector get() {
    return provideInjector(module);
  }

  public static CoreModule_ProvideInjectorFactory create(CoreModule module) {
    return new CoreModule_ProvideInjectorFactory(module);
  }

  public static CoreModule.Injector provideInjector(CoreModule module) {
    // checkNotNullFromProvides throws a NullPointerException if provideInjector returns null.
    return Preconditions.checkNotNullFromProvides(module.provideInjector());
  }
}
