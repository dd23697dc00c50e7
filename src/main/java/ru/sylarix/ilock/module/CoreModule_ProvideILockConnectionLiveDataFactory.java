/*
 * Wraps CoreModule.provideILockConnectionLiveData, which takes no dependencies, so the graph can
 * obtain an ILockConnectionLiveData. A null result is refused.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.ldata.ILockConnectionLiveData;

public final class CoreModule_ProvideILockConnectionLiveDataFactory implements Factory<ILockConnectionLiveData> {
  private final CoreModule module;

  public CoreModule_ProvideILockConnectionLiveDataFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public ILockConnectionLiveData get() {
    // This factory stores no instance, so the module method alone decides whether callers share
    // one live data object.
    return provideILockConnectionLiveData(module);
  }

  public static CoreModule_ProvideILockConnectionLiveDataFactory create(CoreModule module) {
    return new CoreModule_ProvideILockConnectionLiveDataFactory(module);
  }

  public static ILockConnectionLiveData provideILockConnectionLiveData(CoreModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideILockConnectionLiveData());
  }
}
