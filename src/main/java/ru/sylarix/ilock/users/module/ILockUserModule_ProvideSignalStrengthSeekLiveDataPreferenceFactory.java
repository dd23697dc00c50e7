/*
 * Supplies SignalStrengthSeekLiveDataPreference by resolving a Context from its provider and
 * passing it to ILockUserModule.provideSignalStrengthSeekLiveDataPreference. The constructor and
 * create only store the module and provider. get resolves the Context and hands off to the static
 * method, which makes the module call and checks the result for null. No value is held between
 * calls, so each get goes back to the module.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference;

public final class ILockUserModule_ProvideSignalStrengthSeekLiveDataPreferenceFactory implements Factory<SignalStrengthSeekLiveDataPreference> {
  private final ILockUserModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ILockUserModule_ProvideSignalStrengthSeekLiveDataPreferenceFactory(ILockUserModule module,
      javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SignalStrengthSeekLiveDataPreference get() {
    // The Context is resolved on each request; it is never kept in a field.
    return provideSignalStrengthSeekLiveDataPreference(module, contextProvider.get());
  }

  public static ILockUserModule_ProvideSignalStrengthSeekLiveDataPreferenceFactory create(
      ILockUserModule module, javax.inject.Provider<Context> contextProvider) {
    return new ILockUserModule_ProvideSignalStrengthSeekLiveDataPreferenceFactory(module, contextProvider);
  }

  public static SignalStrengthSeekLiveDataPreference provideSignalStrengthSeekLiveDataPreference(
      ILockUserModule instance, Context context) {
    // The null check turns a null module result into a NullPointerException at this point instead
    // of later at the caller.
    return Preconditions.checkNotNullFromProvides(instance.provideSignalStrengthSeekLiveDataPreference(context));
  }
}
