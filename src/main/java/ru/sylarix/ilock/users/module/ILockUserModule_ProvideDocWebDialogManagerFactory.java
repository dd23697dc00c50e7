/*
 * Supplies a DocWebDialogManager to a Dagger graph by delegating to
 * ILockUserModule.provideDocWebDialogManager. The constructor stores the module and five
 * providers. Each get() pulls one value from every provider (context, docs path helper, logger,
 * icons, web client) and hands them to the static provide method, which rejects a null result.
 * create() and the static method let callers build the factory, or call the module directly with
 * values already in hand.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.util.DocWebDialogManager;
import ru.sylarix.ilock.util.DocumentationWebClient;
import ru.sylarix.ilock.util.IDocsPathHelper;
import ru.sylarix.ilock.util.log.ILogger;
import ru.sylarix.ilock.view.ILockCommonIcons;

public final class ILockUserModule_ProvideDocWebDialogManagerFactory implements Factory<DocWebDialogManager> {
  private final ILockUserModule module;

  private final Provider<Context> contextProvider;

  private final Provider<IDocsPathHelper> docsPathHelperProvider;

  private final Provider<ILogger> loggerProvider;

  private final Provider<ILockCommonIcons> iconsProvider;

  private final Provider<DocumentationWebClient> webClientProvider;

  public ILockUserModule_ProvideDocWebDialogManagerFactory(ILockUserModule module,
      Provider<Context> contextProvider, Provider<IDocsPathHelper> docsPathHelperProvider,
      Provider<ILogger> loggerProvider, Provider<ILockCommonIcons> iconsProvider,
      Provider<DocumentationWebClient> webClientProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.docsPathHelperProvider = docsPathHelperProvider;
    this.loggerProvider = loggerProvider;
    this.iconsProvider = iconsProvider;
    this.webClientProvider = webClientProvider;
  }

  @Override
  public DocWebDialogManager get() {
    // Java evaluates arguments left to right, so the providers are queried in the order written,
    // and one that throws stops the later ones from being asked. Nothing is cached here, so every
    // call reaches the module again.
    return provideDocWebDialogManager(module, contextProvider.get(), docsPathHelperProvider.get(), loggerProvider.get(), iconsProvider.get(), webClientProvider.get());
  }

  public static ILockUserModule_ProvideDocWebDialogManagerFactory create(ILockUserModule module,
      Provider<Context> contextProvider, Provider<IDocsPathHelper> docsPathHelperProvider,
      Provider<ILogger> loggerProvider, Provider<ILockCommonIcons> iconsProvider,
      Provider<DocumentationWebClient> webClientProvider) {
    return new ILockUserModule_ProvideDocWebDialogManagerFactory(module, contextProvider, docsPathHelperProvider, loggerProvider, iconsProvider, webClientProvider);
  }

  public static DocWebDialogManager provideDocWebDialogManager(ILockUserModule instance,
      Context context, IDocsPathHelper docsPathHelper, ILogger logger, ILockCommonIcons icons,
      DocumentationWebClient webClient) {
    return Preconditions.checkNotNullFromProvides(instance.provideDocWebDialogManager(context, docsPathHelper, logger, icons, webClient));
  }
}
