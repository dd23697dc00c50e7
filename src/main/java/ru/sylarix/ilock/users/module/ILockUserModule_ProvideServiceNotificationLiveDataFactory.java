/*
 * Supplies ServiceNotificationLiveData by taking a Context from its provider and passing it to
 * ILockUserModule.provideServiceNotificationLiveData. The constructor only stores the module and
 * provider, and get resolves the Context and then calls the static method. That static method can
 * also be used directly by code that already holds a Context.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.users.model.ServiceNotificationLiveData;

public final class ILockUserModule_ProvideServiceNotificationLiveDataFactory implements Factory<ServiceNotificationLiveData> {
  private final ILockUserModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ILockUserModule_ProvideServiceNotificationLiveDataFactory(ILockUserModule module,
      javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ServiceNotificationLiveData get() {
    // Each call resolves a new Context and calls the module again, and no result is reused.
    return provideServiceNotificationLiveData(module, contextProvider.get());
  }

  public static ILockUserModule_ProvideServiceNotificationLiveDataFactory create(
      ILockUserModule module, javax.inject.Provider<Context> contextProvider) {
    return new ILockUserModule_ProvideServiceNotificationLiveDataFactory(module, contextProvider);
  }

  public static ServiceNotificationLiveData provideServiceNotificationLiveData(ILockUserModule instance,
      Context context) {
    // Rejects a null return from the module with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideServiceNotificationLiveData(context));
  }
}
