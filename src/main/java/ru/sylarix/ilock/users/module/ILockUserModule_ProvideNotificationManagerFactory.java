/*
 * Supplies ILockNotificationManager by passing a Context from its provider to
 * ILockUserModule.provideNotificationManager; the static method throws a NullPointerException when
 * the module returns null, so the graph never receives a null manager.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.users.util.ILockNotificationManager;

public final class ILockUserModule_ProvideNotificationManagerFactory implements Factory<ILockNotificationManager> {
  private final ILockUserModule module;

  private final Provider<Context> contextProvider;

  public ILockUserModule_ProvideNotificationManagerFactory(ILockUserModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ILockNotificationManager get() {
    // The Context is resolved per call and nothing is cached, so each get() yields whatever the
    // module returns for that Context.
    return provideNotificationManager(module, contextProvider.get());
  }

  public static ILockUserModule_ProvideNotificationManagerFactory create(ILockUserModule module,
      Provider<Context> contextProvider) {
    return new ILockUserModule_ProvideNotificationManagerFactory(module, contextProvider);
  }

  public static ILockNotificationManager provideNotificationManager(ILockUserModule instance,
      Context context) {
    return Preconditions.checkNotNullFromProvides(instance.provideNotificationManager(context));
  }
}
