/*
 * Produces ILockUserDatabase objects for injection. get() reads the Context provider and calls the
 * module's provideDatabase, and the static form throws a NullPointerException if that returns
 * null. Nothing is cached, so each get() yields a separate database object.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.users.sql.ILockUserDatabase;

public final class ILockUserModule_ProvideDatabaseFactory implements Factory<ILockUserDatabase> {
  private final ILockUserModule module;

  private final Provider<Context> contextProvider;

  public ILockUserModule_ProvideDatabaseFactory(ILockUserModule module, Provider<Context> contextProvider) {  
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public ILockUserDatabase get() {  
    // The context is fetched again on each call rather than held.
    return provideDatabase(module, contextProvider.get());
  }

  public static ILockUserModule_ProvideDatabaseFactory create(ILockUserModule module, Provider<Context> contextProvider) {  
    return new ILockUserModule_ProvideDatabaseFactory(module, contextProvider);
  }

  public static ILockUserDatabase provideDatabase(ILockUserModule module, Context context) {
    return Preconditions.checkNotNullFromProvides(module.provideDatabase(context));
  }
}
