package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.device.ilock.sc.SecureConnectionFactory;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.util.log.ILogger;

/**
 * CoreModule_ProvidesSecureConnectionFactoryFactory.
 */
public final class CoreModule_ProvidesSecureConnectionFactoryFactory implements Factory<SecureConnectionFactory> {
    /**
     * Модуль.
     */
    private final CoreModule module;
    /**
     * Данные о соединении сессии.
     */
    private final Provider<ILockConnectionLiveData> connectionSessionProvider;
    /**
     * Логгер.
     */
    private final Provider<ILogger> loggerProvider;

    /**
     * CoreModule_ProvidesSecureConnectionFactoryFactory.
     * @param module модуль;
     * @param connectionSessionProvider данные о соединении сессии;
     * @param loggerProvider логгер;
     */
    public CoreModule_ProvidesSecureConnectionFactoryFactory(CoreModule module, Provider<ILockConnectionLiveData> connectionSessionProvider, Provider<ILogger> loggerProvider) {
        // This keeps providers, not values, so the session data and logger are not resolved during
        // wiring, only when get() is called.
        this.module = module;
        this.connectionSessionProvider = connectionSessionProvider;
        this.loggerProvider = loggerProvider;
    }

    /**
     * SecureConnectionFactory.
     * @return SecureConnectionFactory;
     */
    @Override
    public SecureConnectionFactory get() {
        // Session data is fetched before the logger, and both before the module runs. Each get()
        // fetches them again, so each SecureConnectionFactory gets whatever session data the
        // provider gave at that call.
        return providesSecureConnectionFactory(module, connectionSessionProvider.get(), loggerProvider.get());
    }

    /**
     * CoreModule_ProvidesSecureConnectionFactoryFactory.
     * @param module модуль;
     * @param connectionSessionProvider данные о соединении сессии;
     * @param loggerProvider логгер;
     * @return CoreModule_ProvidesSecureConnectionFactoryFactory;
     */
    public static CoreModule_ProvidesSecureConnectionFactoryFactory create(CoreModule module, Provider<ILockConnectionLiveData> connectionSessionProvider, Provider<ILogger> loggerProvider) {
        return new CoreModule_ProvidesSecureConnectionFactoryFactory(module, connectionSessionProvider, loggerProvider);
    }

    /**
     * SecureConnectionFactory.
     * @param instance module;
     * @param connectionSession данные о соединении сессии;
     * @param loggerP логгер;
     * @return SecureConnectionFactory;
     */
    public static SecureConnectionFactory providesSecureConnectionFactory(CoreModule instance, ILockConnectionLiveData connectionSession, ILogger loggerP) {
        // A null SecureConnectionFactory from the module is turned into a NullPointerException
        // here.
        return Preconditions.checkNotNullFromProvides(instance.providesSecureConnectionFactory(connectionSession, loggerP));
    }
}
