/*
 * Wraps CoreModule.provideConnectionErrorLiveData in a Factory. Both get and the static
 * provideConnectionErrorLiveData reach the module method and both reject null.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.ldata.ConnectionErrorLiveData;

public final class CoreModule_ProvideConnectionErrorLiveDataFactory implements Factory<ConnectionErrorLiveData> {
  private final CoreModule module;

  public CoreModule_ProvideConnectionErrorLiveDataFactory(CoreModule module) {
    this.module = module;
  }

  @Override
  public ConnectionErrorLiveData get() {
    // No instance is kept here, so whether consumers share one ConnectionErrorLiveData depends on
    // what the module method returns.
    return provideConnectionErrorLiveData(module);
  }

  public static CoreModule_ProvideConnectionErrorLiveDataFactory create(CoreModule module) {
    return new CoreModule_ProvideConnectionErrorLiveDataFactory(module);
  }

  public static ConnectionErrorLiveData provideConnectionErrorLiveData(CoreModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideConnectionErrorLiveData());
  }
}
