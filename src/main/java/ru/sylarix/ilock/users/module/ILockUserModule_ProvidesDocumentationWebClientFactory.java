/*
 * Supplies DocumentationWebClient by calling ILockUserModule.providesDocumentationWebClient, which
 * takes no dependencies, so only the module is stored. get delegates to the static method, which
 * calls the module and rejects a null result.
 */
package ru.sylarix.ilock.users.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.util.DocumentationWebClient;

public final class ILockUserModule_ProvidesDocumentationWebClientFactory implements Factory<DocumentationWebClient> {
  private final ILockUserModule module;

  public ILockUserModule_ProvidesDocumentationWebClientFactory(ILockUserModule module) {
    this.module = module;
  }

  @Override
  public DocumentationWebClient get() {
    // Each call reaches the module again, and no client is reused by this factory.
    return providesDocumentationWebClient(module);
  }

  public static ILockUserModule_ProvidesDocumentationWebClientFactory create(ILockUserModule module) {
    return new ILockUserModule_ProvidesDocumentationWebClientFactory(module);
  }

  public static DocumentationWebClient providesDocumentationWebClient(ILockUserModule instance) {
    // A null client from the module causes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.providesDocumentationWebClient());
  }
}
