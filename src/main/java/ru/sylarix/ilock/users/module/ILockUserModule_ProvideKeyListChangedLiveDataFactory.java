/*
 * Supplies KeyListChangedLiveData by calling ILockUserModule.provideKeyListChangedLiveData through
 * the static method, which turns a null result into a NullPointerException.
 */
package ru.sylarix.ilock.users.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.users.model.KeyListChangedLiveData;

public final class ILockUserModule_ProvideKeyListChangedLiveDataFactory implements Factory<KeyListChangedLiveData> {
  private final ILockUserModule module;

  public ILockUserModule_ProvideKeyListChangedLiveDataFactory(ILockUserModule module) {
    this.module = module;
  }

  @Override
  public KeyListChangedLiveData get() {
    return provideKeyListChangedLiveData(module);
  }

  public static ILockUserModule_ProvideKeyListChangedLiveDataFactory create(
      ILockUserModule module) {
    // create() and the constructor are interchangeable; both only keep the module for later get()
    // calls.
    return new ILockUserModule_ProvideKeyListChangedLiveDataFactory(module);
  }

  /**
   * Static, so a caller holding a module can obtain the value without building a factory.
   */
  public static KeyListChangedLiveData provideKeyListChangedLiveData(ILockUserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideKeyListChangedLiveData());
  }
}
