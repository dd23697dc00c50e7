/*
 * Makes the Context returned by CoreModule.provideContext available to the graph. Several
 * factories in this package request a Context through a Provider<Context>.
 */
package ru.sylarix.ilock.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CoreModule_ProvideContextFactory implements Factory<Context> {
  private final CoreModule module;

  public CoreModule_ProvideContextFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideContext(module);
  }

  public static CoreModule_ProvideContextFactory create(CoreModule module) {
    return new CoreModule_ProvideContextFactory(module);
  }

  public static Context provideContext(CoreModule module) {
    // A null Context from the module fails here instead of reaching those consumers.
    return Preconditions.checkNotNullFromProvides(module.provideContext());
  }
}
