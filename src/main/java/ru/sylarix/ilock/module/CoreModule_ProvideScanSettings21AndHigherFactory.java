/*
 * Supplies an android.bluetooth.le ScanSettings value to Dagger. get() hands the stored CoreModule
 * to the static provideScanSettings21AndHigher, which calls the module's method and checks the
 * result for null.
 */
package ru.sylarix.ilock.module;

import android.bluetooth.le.ScanSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * CoreModule_ProvideScanSettings21AndHigherFactory.
 */
public final class CoreModule_ProvideScanSettings21AndHigherFactory implements Factory<ScanSettings> {
    /**
     * module.
     */
    private final CoreModule module;

    /**
     * CoreModule_ProvideScanSettings21AndHigherFactory.
     * @param module module;
     */
    public CoreModule_ProvideScanSettings21AndHigherFactory(CoreModule module) {
        this.module = module;
    }

    /**
     * ScanSettings.
     * @return ScanSettings;
     */
    @Override
    public ScanSettings get() {
        // No value is kept between calls, so each get() reaches the module method afresh; whether
        // the same settings object comes back depends on the module.
        return provideScanSettings21AndHigher(module);
    }

    /**
     * CoreModule_ProvideScanSettings21AndHigherFactory.
     * @param module module;
     * @return CoreModule_ProvideScanSettings21AndHigherFactory;
     */
    public static CoreModule_ProvideScanSettings21AndHigherFactory create(CoreModule module) {
        return new CoreModule_ProvideScanSettings21AndHigherFactory(module);
    }

    /**
     * ScanSettings.
     * @param instance module;
     * @return ScanSettings;
     */
    public static ScanSettings provideScanSettings21AndHigher(CoreModule instance) {
        // checkNotNullFromProvides throws a NullPointerException when the module returns null, so
        // get() never yields null.
        return Preconditions.checkNotNullFromProvides(instance.provideScanSettings21AndHigher());
    }
}
