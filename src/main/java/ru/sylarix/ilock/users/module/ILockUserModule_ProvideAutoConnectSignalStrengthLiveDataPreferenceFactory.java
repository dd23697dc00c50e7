/*
 * Wraps provideAutoConnectSignalStrengthLiveDataPreference in a Factory. get() asks
 * contextProvider for a Context on each call and runs the module method, so each call returns a
 * new preference whose init() has already run. The static method lets callers skip the Provider.
 * checkNotNullFromProvides throws a NullPointerException if the module method ever returns null.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.users.preference.AutoConnectSignalStrengthLiveDataPreference;

public final class ILockUserModule_ProvideAutoConnectSignalStrengthLiveDataPreferenceFactory implements Factory<AutoConnectSignalStrengthLiveDataPreference> {
  private final ILockUserModule module;

  private final Provider<Context> contextProvider;

  public ILockUserModule_ProvideAutoConnectSignalStrengthLiveDataPreferenceFactory(ILockUserModule module, Provider<Context> contextProvider) {  
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AutoConnectSignalStrengthLiveDataPreference get() {  
    return provideAutoConnectSignalStrengthLiveDataPreference(module, contextProvider.get());
  }

  /**
   * Only wraps the constructor; no instance is cached.
   */
  public static ILockUserModule_ProvideAutoConnectSignalStrengthLiveDataPreferenceFactory create(ILockUserModule module, Provider<Context> contextProvider) {  
    return new ILockUserModule_ProvideAutoConnectSignalStrengthLiveDataPreferenceFactory(module, contextProvider);
  }

  public static AutoConnectSignalStrengthLiveDataPreference provideAutoConnectSignalStrengthLiveDataPreference(ILockUserModule module, Context context) {
    return Preconditions.checkNotNullFromProvides(module.provideAutoConnectSignalStrengthLiveDataPreference(context));
  }
}
