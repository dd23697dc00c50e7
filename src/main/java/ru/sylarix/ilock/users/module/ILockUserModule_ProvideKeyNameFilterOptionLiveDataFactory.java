/*
 * Supplies KeyNameFilterOptionLiveData, built by ILockUserModule from an Android Context. The
 * Context provider is queried on every get(), and the static method rejects a null module result
 * with a NullPointerException.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.users.preference.KeyNameFilterOptionLiveData;

public final class ILockUserModule_ProvideKeyNameFilterOptionLiveDataFactory implements Factory<KeyNameFilterOptionLiveData> {
  private final ILockUserModule module;

  /**
   * Held as a Provider rather than a Context, so nothing is resolved until get() runs.
   */
  private final Provider<Context> contextProvider;

  public ILockUserModule_ProvideKeyNameFilterOptionLiveDataFactory(ILockUserModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public KeyNameFilterOptionLiveData get() {
    // The Context is fetched right before the module call, and each get() asks for it again.
    return provideKeyNameFilterOptionLiveData(module, contextProvider.get());
  }

  public static ILockUserModule_ProvideKeyNameFilterOptionLiveDataFactory create(
      ILockUserModule module, Provider<Context> contextProvider) {
    return new ILockUserModule_ProvideKeyNameFilterOptionLiveDataFactory(module, contextProvider);
  }

  public static KeyNameFilterOptionLiveData provideKeyNameFilterOptionLiveData(
      ILockUserModule instance, Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideKeyNameFilterOptionLiveData(context));
  }
}
