/*
 * Lets Dagger obtain a ScannerItemFactory from CoreModule. create() wraps a module, get() passes
 * that module to the static provideScannerItemFactory, and that helper calls the module method and
 * rejects null.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.items.ScannerItemFactory;

/**
 * CoreModule_ProvideScannerItemFactoryFactory.
 */
public final class CoreModule_ProvideScannerItemFactoryFactory implements Factory<ScannerItemFactory> {
    /**
     * Module.
     */
    private final CoreModule module;

    /**
     * CoreModule_ProvideScannerItemFactoryFactory.
     * @param module module;
     */
    public CoreModule_ProvideScannerItemFactoryFactory(CoreModule module) {
        this.module = module;
    }

    /**
     * ScannerItemFactory.
     * @return ScannerItemFactory;
     */
    @Override
    public ScannerItemFactory get() {
        return provideScannerItemFactory(module);
    }

    /**
     * CoreModule_ProvideScannerItemFactoryFactory.
     * @param module module;
     * @return CoreModule_ProvideScannerItemFactoryFactory;
     */
    public static CoreModule_ProvideScannerItemFactoryFactory create(CoreModule module) {
        // create() only wraps the constructor and performs no checks of its own.
        return new CoreModule_ProvideScannerItemFactoryFactory(module);
    }

    /**
     * ScannerItemFactory.
     * @param instance CoreModule;
     * @return ScannerItemFactory;
     */
    public static ScannerItemFactory provideScannerItemFactory(CoreModule instance) {
        // A null return from the module becomes a NullPointerException here rather than a null
        // dependency handed to the caller.
        return Preconditions.checkNotNullFromProvides(instance.provideScannerItemFactory());
    }
}
