/*
 * Supplies KeyListUpdateRequiredLiveData from ILockUserModule; get() forwards the stored module to
 * the static method, which throws a NullPointerException if the module returns null.
 */
package ru.sylarix.ilock.users.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListUpdateRequiredLiveData;

public final class ILockUserModule_ProvideKeyListUpdateRequiredLiveDataFactory implements Factory<KeyListUpdateRequiredLiveData> {
  private final ILockUserModule module;

  public ILockUserModule_ProvideKeyListUpdateRequiredLiveDataFactory(ILockUserModule module) {
    this.module = module;
  }

  @Override
  public KeyListUpdateRequiredLiveData get() {
    // No caching happens here, so repeated get() calls each invoke the module; sharing one
    // instance depends on the module or on scoping outside this class.
    return provideKeyListUpdateRequiredLiveData(module);
  }

  public static ILockUserModule_ProvideKeyListUpdateRequiredLiveDataFactory create(
      ILockUserModule module) {
    return new ILockUserModule_ProvideKeyListUpdateRequiredLiveDataFactory(module);
  }

  public static KeyListUpdateRequiredLiveData provideKeyListUpdateRequiredLiveData(
      ILockUserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideKeyListUpdateRequiredLiveData());
  }
}
