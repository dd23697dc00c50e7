/*
 * Supplies ILockGettingKeyLiveData from ILockUserModule, which takes no arguments; get() delegates
 * to the static method, where a null from the module fails with a NullPointerException instead of
 * reaching the graph.
 */
package ru.sylarix.ilock.users.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.users.model.ILockGettingKeyLiveData;

public final class ILockUserModule_ProvideILockGettingKeyLiveDataFactory implements Factory<ILockGettingKeyLiveData> {
  private final ILockUserModule module;

  public ILockUserModule_ProvideILockGettingKeyLiveDataFactory(ILockUserModule module) {
    this.module = module;
  }

  @Override
  public ILockGettingKeyLiveData get() {
    // Each call reaches the module afresh, since the factory keeps no instance of its own.
    return provideILockGettingKeyLiveData(module);
  }

  public static ILockUserModule_ProvideILockGettingKeyLiveDataFactory create(
      ILockUserModule module) {
    return new ILockUserModule_ProvideILockGettingKeyLiveDataFactory(module);
  }

  public static ILockGettingKeyLiveData provideILockGettingKeyLiveData(ILockUserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideILockGettingKeyLiveData());
  }
}
