/*
 * Provides the ILogger from CoreModule.provideLogger. ILogger is an input to the permission
 * registry factory and the master device manager factory in this package.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.util.log.ILogger;

public final class CoreModule_ProvideLoggerFactory implements Factory<ILogger> {
  private final CoreModule module;

  public CoreModule_ProvideLoggerFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public ILogger get() {
    return provideLogger(module);
  }

  public static CoreModule_ProvideLoggerFactory create(CoreModule module) {
    return new CoreModule_ProvideLoggerFactory(module);
  }

  public static ILogger provideLogger(CoreModule module) {
    // A null logger from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideLogger());
  }
}
