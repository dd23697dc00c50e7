package ru.sylarix.ilock.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.device.device.util.SystemUtils;
import ru.sylarix.ilock.util.log.ILogger;

/**
 * CoreModule_ProvidesSystemUtilsFactory.
 */
public final class CoreModule_ProvidesSystemUtilsFactory implements Factory<SystemUtils> {
    /**
     * Модуль.
     */
    private final CoreModule module;
    /**
     * Контекст.
     */
    private final Provider<Context> contextProvider;
    /**
     * Логгер.
     */
    private final Provider<ILogger> lProvider;

    /**
     * CoreModule_ProvidesSystemUtilsFactory.
     * @param module модуль;
     * @param contextProvider контекст;
     * @param lProvider логгер;
     */
    public CoreModule_ProvidesSystemUtilsFactory(CoreModule module, Provider<Context> contextProvider, Provider<ILogger> lProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.lProvider = lProvider;
    }

    /**
     * SystemUtils.
     * @return SystemUtils;
     */
    @Override
    public SystemUtils get() {
        // The Context is resolved before the logger, then both go to the module. A fresh pair is
        // obtained on every get().
        return providesSystemUtils(module, contextProvider.get(), lProvider.get());
    }

    /**
     * CoreModule_ProvidesSystemUtilsFactory.
     * @param module модуль;
     * @param contextProvider контекст;
     * @param lProvider логгер;
     * @return фабрика SystemUtils;
     */
    public static CoreModule_ProvidesSystemUtilsFactory create(CoreModule module, Provider<Context> contextProvider, Provider<ILogger> lProvider) {
        // The module and providers are not checked for null until get() dereferences them.
        return new CoreModule_ProvidesSystemUtilsFactory(module, contextProvider, lProvider);
    }

    /**
     * SystemUtils.
     * @param instance модуль;
     * @param context контекст;
     * @param loggerP логгер;
     * @return SystemUtils;
     */
    public static SystemUtils providesSystemUtils(CoreModule instance, Context context, ILogger loggerP) {
        // Throws NullPointerException if the module returns null, so a SystemUtils from this
        // factory is never null.
        return Preconditions.checkNotNullFromProvides(instance.providesSystemUtils(context, loggerP));
    }
}
