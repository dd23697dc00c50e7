/*
 * Supplies a LocationServicesStateLiveData to Dagger, built by CoreModule from a Context and a
 * BleRequirements. The factory stores the module and one Provider for each dependency. get() asks
 * the providers for their values and passes them, with the module, to the static
 * providesLocationServicesStateLiveData, which calls the module method and rejects a null result.
 * No instance is cached here, so each get() repeats the whole chain.
 */
package ru.sylarix.ilock.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.talsaren.kab.utility.BleRequirements;

import ru.sylarix.ilock.device.device.state.raw.LocationServicesStateLiveData;

/**
 * CoreModule_ProvidesLocationServicesStateLiveDataFactory.
 */
public final class CoreModule_ProvidesLocationServicesStateLiveDataFactory implements Factory<LocationServicesStateLiveData> {
    /**
     * Module.
     */
    private final CoreModule module;
    /**
     * Context.
     */
    private final Provider<Context> contextProvider;
    /**
     * BleRequirements.
     */
    private final Provider<BleRequirements> bleRequirementsProvider;

    /**
     * CoreModule_ProvidesLocationServicesStateLiveDataFactory.
     * @param module модуль;
     * @param contextProvider контекст;
     * @param bleRequirementsProvider BleRequirements.
     */
    public CoreModule_ProvidesLocationServicesStateLiveDataFactory(CoreModule module, Provider<Context> contextProvider, Provider<BleRequirements> bleRequirementsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.bleRequirementsProvider = bleRequirementsProvider;
    }

    /**
     * LocationServicesStateLiveData.
     * @return LocationServicesStateLiveData;
     */
    @Override
    public LocationServicesStateLiveData get() {
        // Java evaluates arguments left to right, so the Context is fetched before the
        // BleRequirements. Each call fetches fresh values from both providers, and an exception
        // from either stops the module method from running.
        return providesLocationServicesStateLiveData(module, contextProvider.get(), bleRequirementsProvider.get());
    }

    /**
     * CoreModule_ProvidesLocationServicesStateLiveDataFactory.
     * @param module модуль;
     * @param contextProvider контекст;
     * @param bleRequirementsProvider BleRequirements;
     * @return CoreModule_ProvidesLocationServicesStateLiveDataFactory;
     */
    public static CoreModule_ProvidesLocationServicesStateLiveDataFactory create(CoreModule module, Provider<Context> contextProvider, Provider<BleRequirements> bleRequirementsProvider) {
        return new CoreModule_ProvidesLocationServicesStateLiveDataFactory(module, contextProvider, bleRequirementsProvider);
    }

    /**
     * LocationServicesStateLiveData.
     * @param instance module;
     * @param context context;
     * @param bleRequirements BleRequirements;
     * @return LocationServicesStateLiveData;
     */
    public static LocationServicesStateLiveData providesLocationServicesStateLiveData(CoreModule instance, Context context, BleRequirements bleRequirements) {
        // Context and BleRequirements are passed in the order the module method declares them. A
        // null result throws a NullPointerException instead of being returned.
        return Preconditions.checkNotNullFromProvides(instance.providesLocationServicesStateLiveData(context, bleRequirements));
    }
}
