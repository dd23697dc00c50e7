/*
 * Supplies RequestedFileLiveData by delegating to ILockUserModule.provideRequestedFileLiveData,
 * which needs no inputs; the static method throws a NullPointerException rather than let a null
 * into the graph.
 */
package ru.sylarix.ilock.users.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.users.model.RequestedFileLiveData;

public final class ILockUserModule_ProvideRequestedFileLiveDataFactory implements Factory<RequestedFileLiveData> {
  private final ILockUserModule module;

  public ILockUserModule_ProvideRequestedFileLiveDataFactory(ILockUserModule module) {
    this.module = module;
  }

  @Override
  public RequestedFileLiveData get() {
    // The factory holds no instance, so identity across calls depends on the module.
    return provideRequestedFileLiveData(module);
  }

  public static ILockUserModule_ProvideRequestedFileLiveDataFactory create(ILockUserModule module) {
    return new ILockUserModule_ProvideRequestedFileLiveDataFactory(module);
  }

  public static RequestedFileLiveData provideRequestedFileLiveData(ILockUserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideRequestedFileLiveData());
  }
}
