/*
 * Supplies ILockCommonIcons by passing the Context from its provider to
 * CoreModule.provideILockCommonIcons and checking the result for null.
 */
package ru.sylarix.ilock.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.view.ILockCommonIcons;

public final class CoreModule_ProvideILockCommonIconsFactory implements Factory<ILockCommonIcons> {
  private final CoreModule module;

  private final Provider<Context> contextProvider;

  public CoreModule_ProvideILockCommonIconsFactory(CoreModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ILockCommonIcons get() {
    // The Context is resolved when get runs, not when the factory is built, so the provider is
    // consulted once per call.
    return provideILockCommonIcons(module, contextProvider.get());
  }

  public static CoreModule_ProvideILockCommonIconsFactory create(CoreModule module,
      Provider<Context> contextProvider) {
    return new CoreModule_ProvideILockCommonIconsFactory(module, contextProvider);
  }

  public static ILockCommonIcons provideILockCommonIcons(CoreModule module, Context context) {
    // checkNotNullFromProvides turns a null icons object into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideILockCommonIcons(context));
  }
}
