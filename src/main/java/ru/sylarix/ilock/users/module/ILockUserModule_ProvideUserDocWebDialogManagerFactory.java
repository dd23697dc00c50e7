/*
 * Supplies UserDocWebDialogManager by resolving five dependencies from their providers and passing
 * them to ILockUserModule.provideUserDocWebDialogManager. The constructor and create store the
 * providers without calling them, so dependencies are resolved only on get. The static method
 * makes the module call and rejects a null result, and get reaches the module through it. Nothing
 * is cached, so each get call resolves all five providers and calls the module again.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.users.util.UserDocWebDialogManager;
import ru.sylarix.ilock.users.util.UserIcons;
import ru.sylarix.ilock.util.DocumentationWebClient;
import ru.sylarix.ilock.util.IDocsPathHelper;
import ru.sylarix.ilock.util.log.ILogger;

public final class ILockUserModule_ProvideUserDocWebDialogManagerFactory implements Factory<UserDocWebDialogManager> {
  private final ILockUserModule module;

  /**
   * The Context provider is the first one resolved on each get call.
   */
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<IDocsPathHelper> docsPathHelperProvider;

  private final javax.inject.Provider<ILogger> loggerProvider;

  private final javax.inject.Provider<UserIcons> iconsProvider;

  /**
   * The web client is resolved last, after the icons, and is passed to the module as its webClient
   * argument.
   */
  private final javax.inject.Provider<DocumentationWebClient> clientProvider;

  /**
   * The parameter order matches the module method's argument order, which get relies on when it
   * forwards the resolved values.
   */
  public ILockUserModule_ProvideUserDocWebDialogManagerFactory(ILockUserModule module,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<IDocsPathHelper> docsPathHelperProvider,
      javax.inject.Provider<ILogger> loggerProvider,
      javax.inject.Provider<UserIcons> iconsProvider,
      javax.inject.Provider<DocumentationWebClient> clientProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.docsPathHelperProvider = docsPathHelperProvider;
    this.loggerProvider = loggerProvider;
    this.iconsProvider = iconsProvider;
    this.clientProvider = clientProvider;
  }

  @Override
  public UserDocWebDialogManager get() {
    // Arguments are evaluated left to right, so the Context, the docs path helper, the logger, the
    // icons and the web client are resolved in that order. If any provider throws, the later
    // providers and the module are not called.
    return provideUserDocWebDialogManager(module, contextProvider.get(), docsPathHelperProvider.get(), loggerProvider.get(), iconsProvider.get(), clientProvider.get());
  }

  public static ILockUserModule_ProvideUserDocWebDialogManagerFactory create(ILockUserModule module,
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<IDocsPathHelper> docsPathHelperProvider,
      javax.inject.Provider<ILogger> loggerProvider, javax.inject.Provider<UserIcons> iconsProvider,
      javax.inject.Provider<DocumentationWebClient> clientProvider) {
    // Static equivalent of the constructor with the same parameters.
    return new ILockUserModule_ProvideUserDocWebDialogManagerFactory(module, contextProvider, docsPathHelperProvider, loggerProvider, iconsProvider, clientProvider);
  }

  public static UserDocWebDialogManager provideUserDocWebDialogManager(ILockUserModule instance,
      Context context, IDocsPathHelper docsPathHelper, ILogger logger, UserIcons icons,
      DocumentationWebClient webClient) {
    // Returns the module's result only if it is non-null, and otherwise throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideUserDocWebDialogManager(context, docsPathHelper, logger, icons, webClient));
  }
}
