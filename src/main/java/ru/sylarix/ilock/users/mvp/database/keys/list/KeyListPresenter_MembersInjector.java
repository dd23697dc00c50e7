/*
 * Fills an existing KeyListPresenter with ten dependencies. The constructor or create stores one
 * provider per field, and injectMembers pulls from them in a fixed order. Each result goes to a
 * public static setter that assigns it straight into the presenter, so the presenter's fields must
 * be visible from this package. URIUtils again arrives as a Lazy, delaying its creation until
 * first use, while every other dependency is fetched at injection time. The presenter shares
 * several types with EditKeyPresenter; whether both receive the same instances depends on the
 * scope of those bindings.
 */
package ru.sylarix.ilock.users.mvp.database.keys.list;

import android.content.Context;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.users.OpenDoorProcess;
import ru.sylarix.ilock.users.model.KeyListChangedLiveData;
import ru.sylarix.ilock.users.model.RequestedFileLiveData;
import ru.sylarix.ilock.users.sql.ILockUserDatabase;
import ru.sylarix.ilock.util.URIUtils;
import ru.sylarix.ilock.util.log.ILogger;
import ru.sylarix.ilock.view.ILockCommonIcons;

public final class KeyListPresenter_MembersInjector implements MembersInjector<KeyListPresenter> {
  /**
   * Only providers are stored. Each injectMembers call asks all ten again, so injecting twice
   * reassigns every field.
   */
  private final Provider<ILockUserDatabase> databaseProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ILockConnectionLiveData> iLockConnectionLiveDataProvider;

  private final Provider<ILogger> loggerProvider;

  private final Provider<ILockCommonIcons> iconsProvider;

  private final Provider<OpenDoorProcess> doorSequenceProvider;

  private final Provider<URIUtils> uriUtilsProvider;

  private final Provider<KeyListUpdateRequiredLiveData> keyListUpdateRequiredLiveDataProvider;

  private final Provider<RequestedFileLiveData> requestedFileLiveDataProvider;

  private final Provider<KeyListChangedLiveData> keyListChangedLiveDataProvider;

  /**
   * Parameter order fixes which provider feeds which field; create forwards its arguments in
   * exactly this order.
   */
  public KeyListPresenter_MembersInjector(Provider<ILockUserDatabase> databaseProvider,
      Provider<Context> contextProvider,
      Provider<ILockConnectionLiveData> iLockConnectionLiveDataProvider,
      Provider<ILogger> loggerProvider, Provider<ILockCommonIcons> iconsProvider,
      Provider<OpenDoorProcess> doorSequenceProvider, Provider<URIUtils> uriUtilsProvider,
      Provider<KeyListUpdateRequiredLiveData> keyListUpdateRequiredLiveDataProvider,
      Provider<RequestedFileLiveData> requestedFileLiveDataProvider,
      Provider<KeyListChangedLiveData> keyListChangedLiveDataProvider) {
    this.databaseProvider = databaseProvider;
    this.contextProvider = contextProvider;
    this.iLockConnectionLiveDataProvider = iLockConnectionLiveDataProvider;
    this.loggerProvider = loggerProvider;
    this.iconsProvider = iconsProvider;
    this.doorSequenceProvider = doorSequenceProvider;
    this.uriUtilsProvider = uriUtilsProvider;
    this.keyListUpdateRequiredLiveDataProvider = keyListUpdateRequiredLiveDataProvider;
    this.requestedFileLiveDataProvider = requestedFileLiveDataProvider;
    this.keyListChangedLiveDataProvider = keyListChangedLiveDataProvider;
  }

  public static MembersInjector<KeyListPresenter> create(
      Provider<ILockUserDatabase> databaseProvider, Provider<Context> contextProvider,
      Provider<ILockConnectionLiveData> iLockConnectionLiveDataProvider,
      Provider<ILogger> loggerProvider, Provider<ILockCommonIcons> iconsProvider,
      Provider<OpenDoorProcess> doorSequenceProvider, Provider<URIUtils> uriUtilsProvider,
      Provider<KeyListUpdateRequiredLiveData> keyListUpdateRequiredLiveDataProvider,
      Provider<RequestedFileLiveData> requestedFileLiveDataProvider,
      Provider<KeyListChangedLiveData> keyListChangedLiveDataProvider) {
    // Equivalent to calling the constructor directly.
    return new KeyListPresenter_MembersInjector(
        databaseProvider,
        contextProvider,
        iLockConnectionLiveDataProvider,
        loggerProvider,
        iconsProvider,
        doorSequenceProvider,
        uriUtilsProvider,
        keyListUpdateRequiredLiveDataProvider,
        requestedFileLiveDataProvider,
        keyListChangedLiveDataProvider);
  }

  /**
   * The ten assignments run top to bottom. A provider that throws leaves every earlier field set
   * and every later one unchanged, so a partly injected presenter is possible.
   */
  @Override
  public void injectMembers(KeyListPresenter instance) {
    // Provider results, including null, are assigned without checks.
    injectDatabase(instance, databaseProvider.get());
    injectContext(instance, contextProvider.get());
    injectILockConnectionLiveData(instance, iLockConnectionLiveDataProvider.get());
    injectL(instance, loggerProvider.get());
    injectIcons(instance, iconsProvider.get());
    injectDoorSequence(instance, doorSequenceProvider.get());
    // The provider is wrapped so that its first get() is called at most once for this presenter.
    // Later get() calls on the Lazy return the same URIUtils.
    injectUriUtils(instance, DoubleCheck.lazy(uriUtilsProvider));
    injectKeyListUpdateRequiredLiveData(instance, keyListUpdateRequiredLiveDataProvider.get());
    injectRequestedFileLiveData(instance, requestedFileLiveDataProvider.get());
    injectKeyListChangedLiveData(instance, keyListChangedLiveDataProvider.get());
  }

  /**
   * Each static setter can be called alone by code that already holds the value, bypassing the
   * provider.
   */
  public static void injectDatabase(KeyListPresenter instance, ILockUserDatabase database) {
    instance.database = database;
  }

  public static void injectContext(KeyListPresenter instance, Context context) {
    instance.context = context;
  }

  public static void injectILockConnectionLiveData(KeyListPresenter instance,
      ILockConnectionLiveData iLockConnectionLiveData) {
    instance.iLockConnectionLiveData = iLockConnectionLiveData;
  }

  public static void injectL(KeyListPresenter instance, ILogger logger) {
    instance.l = logger;
  }

  public static void injectIcons(KeyListPresenter instance, ILockCommonIcons icons) {
    instance.icons = icons;
  }

  /**
   * The OpenDoorProcess value is stored under the field name doorSequence, as in the edit
   * presenter.
   */
  public static void injectDoorSequence(KeyListPresenter instance,
      OpenDoorProcess doorSequence) {
    instance.doorSequence = doorSequence;
  }

  /**
   * Stores the wrapper rather than a URIUtils, so the presenter must call get() to use it.
   */
  public static void injectUriUtils(KeyListPresenter instance, Lazy<URIUtils> uriUtils) {
    instance.uriUtils = uriUtils;
  }

  public static void injectKeyListUpdateRequiredLiveData(KeyListPresenter instance,
      KeyListUpdateRequiredLiveData keyListUpdateRequiredLiveData) {
    instance.keyListUpdateRequiredLiveData = keyListUpdateRequiredLiveData;
  }

  /**
   * RequestedFileLiveData is injected only into this presenter among the classes shown here.
   */
  public static void injectRequestedFileLiveData(KeyListPresenter instance,
      RequestedFileLiveData requestedFileLiveData) {
    instance.requestedFileLiveData = requestedFileLiveData;
  }

  public static void injectKeyListChangedLiveData(KeyListPresenter instance,
      KeyListChangedLiveData keyListChangedLiveData) {
    instance.keyListChangedLiveData = keyListChangedLiveData;
  }
}
