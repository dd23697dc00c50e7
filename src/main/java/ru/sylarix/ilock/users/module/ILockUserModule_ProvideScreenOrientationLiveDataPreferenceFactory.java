/*
 * Supplies ScreenOrientationLiveDataPreference instances by resolving a Context from its provider
 * and passing it to ILockUserModule.provideScreenOrientationLiveDataPreference. The static method
 * does the module call and null check, and get only resolves the Context first. No instance is
 * kept, so each get call reaches the module again.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.users.preference.ScreenOrientationLiveDataPreference;

public final class ILockUserModule_ProvideScreenOrientationLiveDataPreferenceFactory implements Factory<ScreenOrientationLiveDataPreference> {
  private final ILockUserModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ILockUserModule_ProvideScreenOrientationLiveDataPreferenceFactory(ILockUserModule module,
      javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ScreenOrientationLiveDataPreference get() {
    // The Context is fetched from its provider on every call rather than captured at construction.
    return provideScreenOrientationLiveDataPreference(module, contextProvider.get());
  }

  public static ILockUserModule_ProvideScreenOrientationLiveDataPreferenceFactory create(
      ILockUserModule module, javax.inject.Provider<Context> contextProvider) {
    return new ILockUserModule_ProvideScreenOrientationLiveDataPreferenceFactory(module, contextProvider);
  }

  public static ScreenOrientationLiveDataPreference provideScreenOrientationLiveDataPreference(
      ILockUserModule instance, Context context) {
    // A null result from the module throws NullPointerException here instead of reaching the
    // caller.
    return Preconditions.checkNotNullFromProvides(instance.provideScreenOrientationLiveDataPreference(context));
  }
}
