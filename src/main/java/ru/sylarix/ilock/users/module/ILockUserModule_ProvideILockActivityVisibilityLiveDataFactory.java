/*
 * Hands out the ILockActivityVisibilityLiveData that ILockUserModule provides, with no other
 * dependencies; get() forwards to the static method, which throws a NullPointerException when the
 * module returns null.
 */
package ru.sylarix.ilock.users.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.users.model.ILockActivityVisibilityLiveData;

public final class ILockUserModule_ProvideILockActivityVisibilityLiveDataFactory implements Factory<ILockActivityVisibilityLiveData> {
  private final ILockUserModule module;

  public ILockUserModule_ProvideILockActivityVisibilityLiveDataFactory(ILockUserModule module) {
    this.module = module;
  }

  @Override
  public ILockActivityVisibilityLiveData get() {
    // Nothing is stored, so each call asks the module again; whether the same object comes back is
    // up to the module.
    return provideILockActivityVisibilityLiveData(module);
  }

  public static ILockUserModule_ProvideILockActivityVisibilityLiveDataFactory create(
      ILockUserModule module) {
    return new ILockUserModule_ProvideILockActivityVisibilityLiveDataFactory(module);
  }

  public static ILockActivityVisibilityLiveData provideILockActivityVisibilityLiveData(
      ILockUserModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideILockActivityVisibilityLiveData());
  }
}
