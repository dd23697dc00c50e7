/*
 * Supplies the IDocsPathHelper binding by resolving a Context and passing it to
 * ILockUserModule.provideUserDocsPathHelper. The constructor only stores references. get resolves
 * the Context and calls the static method, which makes the module call and checks the result for
 * null. No result is stored, so each request reaches the module.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.util.IDocsPathHelper;

public final class ILockUserModule_ProvideUserDocsPathHelperFactory implements Factory<IDocsPathHelper> {
  private final ILockUserModule module;

  private final javax.inject.Provider<Context> contextProvider;

  public ILockUserModule_ProvideUserDocsPathHelperFactory(ILockUserModule module,
      javax.inject.Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public IDocsPathHelper get() {
    // A new Context lookup and a new module call happen on every request.
    return provideUserDocsPathHelper(module, contextProvider.get());
  }

  public static ILockUserModule_ProvideUserDocsPathHelperFactory create(ILockUserModule module,
      javax.inject.Provider<Context> contextProvider) {
    return new ILockUserModule_ProvideUserDocsPathHelperFactory(module, contextProvider);
  }

  public static IDocsPathHelper provideUserDocsPathHelper(ILockUserModule instance,
      Context context) {
    // A null helper from the module is turned into a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideUserDocsPathHelper(context));
  }
}
