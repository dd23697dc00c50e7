/*
 * Produces the IKeyRuServer by handing an IkeyOKHttpClientFactory and a Context from their
 * providers to CoreModule.provideIkeyRuServer. Its inputs match those of
 * CoreModule_ProvideIKeyBaseRuServerFactory, so both servers draw on the same kinds of dependency.
 */
package ru.sylarix.ilock.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.services.http.core.client.IkeyOKHttpClientFactory;
import ru.sylarix.ilock.services.http.ikey.IKeyRuServer;

public final class CoreModule_ProvideIkeyRuServerFactory implements Factory<IKeyRuServer> {
  private final CoreModule module;

  private final Provider<IkeyOKHttpClientFactory> factoryProvider;

  private final Provider<Context> contextProvider;

  public CoreModule_ProvideIkeyRuServerFactory(CoreModule module,
      Provider<IkeyOKHttpClientFactory> factoryProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public IKeyRuServer get() {
    // Both providers are read on each get, the client factory before the Context, and then the
    // module method runs once.
    return provideIkeyRuServer(module, factoryProvider.get(), contextProvider.get());
  }

  public static CoreModule_ProvideIkeyRuServerFactory create(CoreModule module,
      Provider<IkeyOKHttpClientFactory> factoryProvider, Provider<Context> contextProvider) {
    return new CoreModule_ProvideIkeyRuServerFactory(module, factoryProvider, contextProvider);
  }

  public static IKeyRuServer provideIkeyRuServer(CoreModule module,
      IkeyOKHttpClientFactory factory, Context context) {
    // A null from the module becomes a NullPointerException instead of a null server.
    return Preconditions.checkNotNullFromProvides(module.provideIkeyRuServer(factory, context));
  }
}
