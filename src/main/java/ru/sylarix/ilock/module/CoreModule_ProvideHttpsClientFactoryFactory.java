/*
 * Provides the IkeyOKHttpClientFactory from CoreModule.provideHttpsClientFactory. Both server
 * factories in this package take this type as an input.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.services.http.core.client.IkeyOKHttpClientFactory;

public final class CoreModule_ProvideHttpsClientFactoryFactory implements Factory<IkeyOKHttpClientFactory> {
  private final CoreModule module;

  public CoreModule_ProvideHttpsClientFactoryFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public IkeyOKHttpClientFactory get() {
    return provideHttpsClientFactory(module);
  }

  public static CoreModule_ProvideHttpsClientFactoryFactory create(CoreModule module) {
    return new CoreModule_ProvideHttpsClientFactoryFactory(module);
  }

  public static IkeyOKHttpClientFactory provideHttpsClientFactory(CoreModule module) {
    // A null from the module becomes a NullPointerException instead of a null client factory
    // reaching those consumers.
    return Preconditions.checkNotNullFromProvides(module.provideHttpsClientFactory());
  }
}
