/*
 * Fills the fields of an already constructed EditKeyPresenter with its dependencies. The
 * constructor or create stores seven providers, and injectMembers then takes one value from each,
 * in a fixed order. Each value goes through the matching static inject method, which assigns it
 * straight into the presenter's field, so those fields cannot be private. URIUtils is the one
 * exception: the presenter receives a Lazy wrapper, so no URIUtils is obtained until the presenter
 * first asks for it.
 */
package ru.sylarix.ilock.users.mvp.database.keys.edit;

import android.content.Context;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import javax.inject.Provider;

import ru.sylarix.ilock.users.OpenDoorProcess;
import ru.sylarix.ilock.users.model.KeyListChangedLiveData;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListUpdateRequiredLiveData;
import ru.sylarix.ilock.users.sql.ILockUserDatabase;
import ru.sylarix.ilock.util.URIUtils;
import ru.sylarix.ilock.util.log.ILogger;

public final class EditKeyPresenter_MembersInjector implements MembersInjector<EditKeyPresenter> {
  /**
   * Providers are kept rather than values, so every injectMembers call asks them again. Whether
   * that yields a shared object or a new one depends on how each binding is scoped elsewhere.
   */
  private final Provider<ILockUserDatabase> databaseProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ILogger> loggerProvider;

  private final Provider<KeyListUpdateRequiredLiveData> keyListUpdateRequiredLiveDataProvider;

  private final Provider<URIUtils> uriUtilsProvider;

  private final Provider<OpenDoorProcess> doorSequenceProvider;

  private final Provider<KeyListChangedLiveData> keyListChangedLiveDataProvider;

  public EditKeyPresenter_MembersInjector(Provider<ILockUserDatabase> databaseProvider,
      Provider<Context> contextProvider, Provider<ILogger> loggerProvider,
      Provider<KeyListUpdateRequiredLiveData> keyListUpdateRequiredLiveDataProvider,
      Provider<URIUtils> uriUtilsProvider, Provider<OpenDoorProcess> doorSequenceProvider,
      Provider<KeyListChangedLiveData> keyListChangedLiveDataProvider) {
    this.databaseProvider = databaseProvider;
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
    this.keyListUpdateRequiredLiveDataProvider = keyListUpdateRequiredLiveDataProvider;
    this.uriUtilsProvider = uriUtilsProvider;
    this.doorSequenceProvider = doorSequenceProvider;
    this.keyListChangedLiveDataProvider = keyListChangedLiveDataProvider;
  }

  /**
   * Static factory that is equivalent to the constructor and takes the same parameters in the same
   * order.
   */
  public static MembersInjector<EditKeyPresenter> create(
      Provider<ILockUserDatabase> databaseProvider, Provider<Context> contextProvider,
      Provider<ILogger> loggerProvider,
      Provider<KeyListUpdateRequiredLiveData> keyListUpdateRequiredLiveDataProvider,
      Provider<URIUtils> uriUtilsProvider, Provider<OpenDoorProcess> doorSequenceProvider,
      Provider<KeyListChangedLiveData> keyListChangedLiveDataProvider) {
    return new EditKeyPresenter_MembersInjector(
        databaseProvider,
        contextProvider,
        loggerProvider,
        keyListUpdateRequiredLiveDataProvider,
        uriUtilsProvider,
        doorSequenceProvider,
        keyListChangedLiveDataProvider);
  }

  /**
   * Assignments run top to bottom. If a provider throws, the fields set before it keep their
   * values and the rest stay untouched.
   */
  @Override
  public void injectMembers(EditKeyPresenter instance) {
    // There is no null check, so whatever a provider returns, including null, is assigned as it
    // is.
    injectDatabase(instance, databaseProvider.get());
    injectContext(instance, contextProvider.get());
    injectL(instance, loggerProvider.get());
    injectKeyListUpdateRequiredLiveData(instance, keyListUpdateRequiredLiveDataProvider.get());
    // DoubleCheck.lazy makes the first get() on the Lazy call uriUtilsProvider exactly once and
    // return that cached instance on later calls. Each injectMembers call builds a new Lazy, so
    // the cache belongs to one presenter.
    injectUriUtils(instance, DoubleCheck.lazy(uriUtilsProvider));
    injectDoorSequence(instance, doorSequenceProvider.get());
    injectKeyListChangedLiveData(instance, keyListChangedLiveDataProvider.get());
  }

  /**
   * The static setters are public so one field can be set on its own with a value the caller
   * already holds, without going through injectMembers.
   */
  public static void injectDatabase(EditKeyPresenter instance, ILockUserDatabase database) {
    instance.database = database;
  }

  public static void injectContext(EditKeyPresenter instance, Context context) {
    instance.context = context;
  }

  public static void injectL(EditKeyPresenter instance, ILogger logger) {
    instance.l = logger;
  }

  public static void injectKeyListUpdateRequiredLiveData(EditKeyPresenter instance,
      KeyListUpdateRequiredLiveData keyListUpdateRequiredLiveData) {
    instance.keyListUpdateRequiredLiveData = keyListUpdateRequiredLiveData;
  }

  /**
   * Stores the wrapper itself; callers of uriUtils must call get() to reach the URIUtils.
   */
  public static void injectUriUtils(EditKeyPresenter instance, Lazy<URIUtils> uriUtils) {
    instance.uriUtils = uriUtils;
  }

  /**
   * The OpenDoorProcess value is stored in a field named doorSequence.
   */
  public static void injectDoorSequence(EditKeyPresenter instance, OpenDoorProcess doorSequence) {
    instance.doorSequence = doorSequence;
  }

  public static void injectKeyListChangedLiveData(EditKeyPresenter instance,
      KeyListChangedLiveData keyListChangedLiveData) {
    instance.keyListChangedLiveData = keyListChangedLiveData;
  }
}
