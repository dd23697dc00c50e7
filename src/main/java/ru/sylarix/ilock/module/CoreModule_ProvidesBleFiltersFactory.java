/*
 * Supplies the list of BleScanFilter objects to Dagger. get() passes the stored CoreModule to the
 * static providesBleFilters, which calls the module method and refuses a null list.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.List;

import net.talsaren.kab.scanner.BleScanFilter;

/**
 * CoreModule_ProvidesBleFiltersFactory.
 */
public final class CoreModule_ProvidesBleFiltersFactory implements Factory<List<BleScanFilter>> {
    /**
     * Module.
     */
    private final CoreModule module;

    /**
     * CoreModule_ProvidesBleFiltersFactory.
     * @param module module;
     */
    public CoreModule_ProvidesBleFiltersFactory(CoreModule module) {
        this.module = module;
    }

    /**
     * List<BleScanFilter>.
     * @return List<BleScanFilter>;
     */
    @Override
    public List<BleScanFilter> get() {
        return providesBleFilters(module);
    }

    /**
     * CoreModule_ProvidesBleFiltersFactory.
     * @param module CoreModule;
     * @return CoreModule_ProvidesBleFiltersFactory;
     */
    public static CoreModule_ProvidesBleFiltersFactory create(CoreModule module) {
        return new CoreModule_ProvidesBleFiltersFactory(module);
    }

    /**
     * List<BleScanFilter>.
     * @param instance module;
     * @return List<BleScanFilter>;
     */
    public static List<BleScanFilter> providesBleFilters(CoreModule instance) {
        // Only null is rejected: an empty list passes the check unchanged. The list object is
        // handed out exactly as the module returns it, with no copy made here.
        return Preconditions.checkNotNullFromProvides(instance.providesBleFilters());
    }
}
