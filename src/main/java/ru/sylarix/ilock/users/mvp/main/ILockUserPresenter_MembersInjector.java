/*
 * Sets the four dependency fields of an ILockUserPresenter. The logger and Context are resolved
 * during injection. systemUtils and uriUtils are handed over as Lazy wrappers, so their Providers
 * are not called until the presenter first asks for them.
 */
package ru.sylarix.ilock.users.mvp.main;

import android.content.Context;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import ru.sylarix.ilock.device.device.util.SystemUtils;
import ru.sylarix.ilock.util.URIUtils;
import ru.sylarix.ilock.util.log.ILogger;

public final class ILockUserPresenter_MembersInjector implements MembersInjector<ILockUserPresenter> {
  private final Provider<ILogger> lProvider;

  private final Provider<SystemUtils> systemUtilsProvider;

  private final Provider<URIUtils> uriUtilsProvider;

  private final Provider<Context> contextProvider;

  public ILockUserPresenter_MembersInjector(
      Provider<ILogger> lProvider,
      Provider<SystemUtils> systemUtilsProvider,
      Provider<URIUtils> uriUtilsProvider,
      Provider<Context> contextProvider) {
    this.lProvider = lProvider;
    this.systemUtilsProvider = systemUtilsProvider;
    this.uriUtilsProvider = uriUtilsProvider;
    this.contextProvider = contextProvider;
  }

  public static MembersInjector<ILockUserPresenter> create(
      Provider<ILogger> lProvider,
      Provider<SystemUtils> systemUtilsProvider,
      Provider<URIUtils> uriUtilsProvider,
      Provider<Context> contextProvider) {
    return new ILockUserPresenter_MembersInjector(lProvider, systemUtilsProvider, uriUtilsProvider, contextProvider);
  }

  @Override
  public void injectMembers(ILockUserPresenter instance) {
    injectL(instance, lProvider.get());
    // DoubleCheck.lazy calls the Provider's get only on the first Lazy.get and returns that same
    // object afterwards, locking so that concurrent first calls still see one value. Each
    // injectMembers call builds new wrappers, so every presenter's Lazy caches separately.
    injectSystemUtils(instance, DoubleCheck.lazy(systemUtilsProvider));
    injectUriUtils(instance, DoubleCheck.lazy(uriUtilsProvider));
    injectContext(instance, contextProvider.get());
  }

  public static void injectL(ILockUserPresenter instance, ILogger l) {
    instance.l = l;
  }

  /**
   * Stores the wrapper itself, not a resolved SystemUtils, so whatever Lazy a caller passes
   * decides what the presenter later gets.
   */
  public static void injectSystemUtils(ILockUserPresenter instance,
      Lazy<SystemUtils> systemUtils) {
    instance.systemUtils = systemUtils;
  }

  public static void injectUriUtils(ILockUserPresenter instance, Lazy<URIUtils> uriUtils) {
    instance.uriUtils = uriUtils;
  }

  public static void injectContext(ILockUserPresenter instance, Context context) {
    instance.context = context;
  }
}
