/*
 * Produces the IKeyBaseRuServer by feeding an IkeyOKHttpClientFactory and a Context, each taken
 * from its provider, into CoreModule.provideIKeyBaseRuServer. It has the same inputs and shape as
 * CoreModule_ProvideIkeyRuServerFactory but calls a different module method and yields a different
 * server type.
 */
package ru.sylarix.ilock.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.services.http.core.client.IkeyOKHttpClientFactory;
import ru.sylarix.ilock.services.http.ikeybase.IKeyBaseRuServer;

public final class CoreModule_ProvideIKeyBaseRuServerFactory implements Factory<IKeyBaseRuServer> {
  private final CoreModule module;

  private final Provider<IkeyOKHttpClientFactory> factoryProvider;

  private final Provider<Context> contextProvider;

  public CoreModule_ProvideIKeyBaseRuServerFactory(CoreModule module,
      Provider<IkeyOKHttpClientFactory> factoryProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.factoryProvider = factoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public IKeyBaseRuServer get() {
    // On each call the client factory is fetched first and the Context second, and nothing is
    // cached between calls.
    return provideIKeyBaseRuServer(module, factoryProvider.get(), contextProvider.get());
  }

  public static CoreModule_ProvideIKeyBaseRuServerFactory create(CoreModule module,
      Provider<IkeyOKHttpClientFactory> factoryProvider, Provider<Context> contextProvider) {
    return new CoreModule_ProvideIKeyBaseRuServerFactory(module, factoryProvider, contextProvider);
  }

  public static IKeyBaseRuServer provideIKeyBaseRuServer(CoreModule module,
      IkeyOKHttpClientFactory factory, Context context) {
    // A null server from the module throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(module.provideIKeyBaseRuServer(factory, context));
  }
}
