/*
 * Supplies UserIcons by resolving a Context and passing it to ILockUserModule.provideUserIcons.
 * get resolves the Context and delegates to the static method, which makes the module call and
 * rejects a null result. Nothing is cached between calls.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.users.util.UserIcons;

public final class ILockUserModule_ProvideUserIconsFactory implements Factory<UserIcons> {
  private final ILockUserModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ILockUserModule_ProvideUserIconsFactory(ILockUserModule module,
      javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public UserIcons get() {
    // The Context provider is queried on each call, not at construction.
    return provideUserIcons(module, contextProvider.get());
  }

  public static ILockUserModule_ProvideUserIconsFactory create(ILockUserModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new ILockUserModule_ProvideUserIconsFactory(module, contextProvider);
  }

  public static UserIcons provideUserIcons(ILockUserModule instance, Context context) {
    // Throws NullPointerException when the module returns null, so callers always receive an
    // instance.
    return Preconditions.checkNotNullFromProvides(instance.provideUserIcons(context));
  }
}
