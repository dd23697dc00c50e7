/*
 * Fills the dependency fields of a BLEConnectivityMasterManager that already exists, using
 * Dagger's MembersInjector contract. Each dependency sits behind a javax.inject Provider given at
 * construction. injectMembers asks every provider for one value and passes it to the matching
 * static setter, which writes straight into the manager's field, so those fields must be reachable
 * from this package. The static setters also work alone to set one field without any provider.
 */
package ru.sylarix.ilock.device.blemanager;

import android.content.Context;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.device.ilock.sc.SecureConnectionFactory;
import ru.sylarix.ilock.device.util.ConnectionTaskPool;
import ru.sylarix.ilock.ldata.ConnectionErrorLiveData;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.util.log.ILogger;

public final class BLEConnectivityMasterManager_MembersInjector
    implements MembersInjector<BLEConnectivityMasterManager> {
  private final Provider<Context> contextProvider;

  private final Provider<ILogger> loggerProvider;

  private final Provider<ILockConnectionLiveData> sessionProvider;

  private final Provider<SecureConnectionFactory> secureSessionFactoryProvider;

  private final Provider<ConnectionTaskPool> connectionTaskPoolProvider;

  private final Provider<ConnectionErrorLiveData> errorStreamProvider;

  /**
   * Only stores the providers; no value is fetched until injectMembers runs.
   */
  public BLEConnectivityMasterManager_MembersInjector(
      Provider<Context> contextProvider,
      Provider<ILogger> loggerProvider,
      Provider<ILockConnectionLiveData> sessionProvider,
      Provider<SecureConnectionFactory> secureSessionFactoryProvider,
      Provider<ConnectionTaskPool> connectionTaskPoolProvider,
      Provider<ConnectionErrorLiveData> errorStreamProvider) {
    this.contextProvider = contextProvider;
    this.loggerProvider = loggerProvider;
    this.sessionProvider = sessionProvider;
    this.secureSessionFactoryProvider = secureSessionFactoryProvider;
    this.connectionTaskPoolProvider = connectionTaskPoolProvider;
    this.errorStreamProvider = errorStreamProvider;
  }

  /**
   * Wraps the constructor and takes the same six providers in the same order.
   */
  public static MembersInjector<BLEConnectivityMasterManager> create(
      Provider<Context> contextProvider,
      Provider<ILogger> loggerProvider,
      Provider<ILockConnectionLiveData> sessionProvider,
      Provider<SecureConnectionFactory> secureSessionFactoryProvider,
      Provider<ConnectionTaskPool> connectionTaskPoolProvider,
      Provider<ConnectionErrorLiveData> errorStreamProvider) {
    return new BLEConnectivityMasterManager_MembersInjector(contextProvider, loggerProvider, sessionProvider, secureSessionFactoryProvider, connectionTaskPoolProvider, errorStreamProvider);
  }

  /**
   * Calls get() on each provider on every injection, so whether managers share an object depends
   * on that provider's scope. If a provider throws, the fields assigned before it keep their new
   * values.
   */
  @Override
  public void injectMembers(BLEConnectivityMasterManager instance) {
    injectContext(instance, contextProvider.get());
    // The logger is written into the field named l.
    injectL(instance, loggerProvider.get());
    injectSession(instance, sessionProvider.get());
    injectSecureSessionFactory(instance, secureSessionFactoryProvider.get());
    injectConnectionTaskPool(instance, connectionTaskPoolProvider.get());
    injectErrorStream(instance, errorStreamProvider.get());
  }

  /**
   * Assigns exactly what it is given with no null check, so a null argument leaves the field null.
   */
  public static void injectContext(BLEConnectivityMasterManager instance, Context context) {
    instance.context = context;
  }

  public static void injectL(BLEConnectivityMasterManager instance, ILogger logger) {
    instance.l = logger;
  }

  public static void injectSession(BLEConnectivityMasterManager instance,
      ILockConnectionLiveData session) {
    instance.session = session;
  }

  public static void injectSecureSessionFactory(BLEConnectivityMasterManager instance,
      SecureConnectionFactory secureSessionFactory) {
    instance.secureSessionFactory = secureSessionFactory;
  }

  public static void injectConnectionTaskPool(BLEConnectivityMasterManager instance,
      ConnectionTaskPool connectionTaskPool) {
    instance.connectionTaskPool = connectionTaskPool;
  }

  public static void injectErrorStream(BLEConnectivityMasterManager instance,
      ConnectionErrorLiveData errorStream) {
    instance.errorStream = errorStream;
  }
}
