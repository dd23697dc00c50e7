/*
 * Builds a BleRequirements for Dagger from CoreModule and an Android Context. The factory holds
 * the module and a Provider of Context. On each get() it asks that provider for a Context, then
 * passes module and context to the static providesBleRequirements, which calls the module method
 * and rejects a null result.
 */
package ru.sylarix.ilock.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.talsaren.kab.utility.BleRequirements;

/**
 * CoreModule_ProvidesBleRequirementsFactory.
 */
public final class CoreModule_ProvidesBleRequirementsFactory implements Factory<BleRequirements> {
    /**
     * Module.
     */
    private final CoreModule module;
    /**
     * Context.
     */
    private final Provider<Context> contextProvider;

    /**
     * CoreModule_ProvidesBleRequirementsFactory.
     * @param module module;
     * @param contextProvider context;
     */
    public CoreModule_ProvidesBleRequirementsFactory(CoreModule module, Provider<Context> contextProvider) {
        this.module = module;
        // The Context is held as a Provider rather than a value, so it is only resolved when get()
        // runs, not when the factory is built.
        this.contextProvider = contextProvider;
    }

    /**
     * BleRequirements.
     * @return BleRequirements;
     */
    @Override
    public BleRequirements get() {
        return providesBleRequirements(module, contextProvider.get());
    }

    /**
     * CoreModule_ProvidesBleRequirementsFactory.
     * @param module module;
     * @param contextProvider context;
     * @return CoreModule_ProvidesBleRequirementsFactory;
     */
    public static CoreModule_ProvidesBleRequirementsFactory create(CoreModule module, Provider<Context> contextProvider) {
        return new CoreModule_ProvidesBleRequirementsFactory(module, contextProvider);
    }

    /**
     * BleRequirements.
     * @param instance CoreModule;
     * @param context context;
     * @return BleRequirements;
     */
    public static BleRequirements providesBleRequirements(CoreModule instance, Context context) {
        // A null from the module throws a NullPointerException here.
        return Preconditions.checkNotNullFromProvides(instance.providesBleRequirements(context));
    }
}
