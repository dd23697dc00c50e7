/*
 * Provides URIUtils to Dagger through CoreModule. get() calls the static provideURIUtils with the
 * stored module, which invokes the module method and verifies that the result is not null.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.util.URIUtils;

/**
 * CoreModule_ProvideURIUtilsFactory.
 */
public final class CoreModule_ProvideURIUtilsFactory implements Factory<URIUtils> {
    /**
     * CoreModule.
     */
    private final CoreModule module;

    /**
     * CoreModule_ProvideURIUtilsFactory.
     * @param module CoreModule.
     */
    public CoreModule_ProvideURIUtilsFactory(CoreModule module) {
        this.module = module;
    }

    /**
     * URIUtils.
     * @return URIUtils;
     */
    @Override
    public URIUtils get() {
        // Delegating to the static helper keeps one code path for both factory-based and direct
        // calls. Nothing is cached, so each get() runs the module method again.
        return provideURIUtils(module);
    }

    /**
     * CoreModule_ProvideURIUtilsFactory.
     * @param module CoreModule.
     * @return CoreModule_ProvideURIUtilsFactory.
     */
    public static CoreModule_ProvideURIUtilsFactory create(CoreModule module) {
        return new CoreModule_ProvideURIUtilsFactory(module);
    }

    /**
     * URIUtils.
     * @param instance CoreModule.
     * @return URIUtils.
     */
    public static URIUtils provideURIUtils(CoreModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideURIUtils());
    }
}
