/*
 * Builds the FeaturePermissionControllerRegistry by passing a Context and an ILogger from their
 * providers to CoreModule.provideFeaturePermissionControllerRegistry. Both inputs are fetched on
 * every get, and the result of the module call is then checked for null.
 */
package ru.sylarix.ilock.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.util.log.ILogger;
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry;

public final class CoreModule_ProvideFeaturePermissionControllerRegistryFactory implements Factory<FeaturePermissionControllerRegistry> {
  private final CoreModule module;

  /**
   * Supplies the Context argument. This class fixes only its type, not which Context instance is
   * used.
   */
  private final Provider<Context> appContextProvider;

  private final Provider<ILogger> loggerProvider;

  public CoreModule_ProvideFeaturePermissionControllerRegistryFactory(CoreModule module,
      Provider<Context> appContextProvider, Provider<ILogger> loggerProvider) {
    this.module = module;
    this.appContextProvider = appContextProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public FeaturePermissionControllerRegistry get() {
    // The Context is fetched before the logger, which matches the parameter order of the module
    // method.
    return provideFeaturePermissionControllerRegistry(module, appContextProvider.get(), loggerProvider.get());
  }

  public static CoreModule_ProvideFeaturePermissionControllerRegistryFactory create(
      CoreModule module, Provider<Context> appContextProvider,
      Provider<ILogger> loggerProvider) {
    return new CoreModule_ProvideFeaturePermissionControllerRegistryFactory(module, appContextProvider, loggerProvider);
  }

  public static FeaturePermissionControllerRegistry provideFeaturePermissionControllerRegistry(
      CoreModule module, Context appContext, ILogger logger) {
    // A null from the module surfaces here as a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideFeaturePermissionControllerRegistry(appContext, logger));
  }
}
