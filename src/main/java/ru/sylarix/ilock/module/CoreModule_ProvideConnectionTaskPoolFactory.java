/*
 * Gives the graph the ConnectionTaskPool from CoreModule.provideConnectionTaskPool and turns a
 * null result into a NullPointerException.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.device.util.ConnectionTaskPool;

public final class CoreModule_ProvideConnectionTaskPoolFactory implements Factory<ConnectionTaskPool> {
  private final CoreModule module;

  public CoreModule_ProvideConnectionTaskPoolFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public ConnectionTaskPool get() {
    // Calls the module on every get, since this class holds nothing but the module reference.
    return provideConnectionTaskPool(module);
  }

  public static CoreModule_ProvideConnectionTaskPoolFactory create(CoreModule module) {
    return new CoreModule_ProvideConnectionTaskPoolFactory(module);
  }

  public static ConnectionTaskPool provideConnectionTaskPool(CoreModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideConnectionTaskPool());
  }
}
