/*
 * Supplies WorkInBackgroundLiveDataPreference by resolving a Context and passing it to
 * ILockUserModule.provideWorkInBackgroundLiveDataPreference. Creating the factory calls no
 * provider. get resolves the Context and delegates to the static method, which performs the module
 * call and the null check. Each get repeats the module call, because no value is held here.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference;

public final class ILockUserModule_ProvideWorkInBackgroundLiveDataPreferenceFactory implements Factory<WorkInBackgroundLiveDataPreference> {
  private final ILockUserModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ILockUserModule_ProvideWorkInBackgroundLiveDataPreferenceFactory(ILockUserModule module,
      javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public WorkInBackgroundLiveDataPreference get() {
    // The Context comes from the provider at request time and is not stored.
    return provideWorkInBackgroundLiveDataPreference(module, contextProvider.get());
  }

  public static ILockUserModule_ProvideWorkInBackgroundLiveDataPreferenceFactory create(
      ILockUserModule module, javax.inject.Provider<Context> contextProvider) {
    return new ILockUserModule_ProvideWorkInBackgroundLiveDataPreferenceFactory(module, contextProvider);
  }

  public static WorkInBackgroundLiveDataPreference provideWorkInBackgroundLiveDataPreference(
      ILockUserModule instance, Context context) {
    // If the module returns null, a NullPointerException is thrown here instead of null being
    // returned.
    return Preconditions.checkNotNullFromProvides(instance.provideWorkInBackgroundLiveDataPreference(context));
  }
}
