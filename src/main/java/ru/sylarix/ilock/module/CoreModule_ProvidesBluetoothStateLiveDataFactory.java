/*
 * Supplies a BluetoothStateLiveData to Dagger, built by CoreModule from a BleRequirements. The
 * factory keeps the module and a Provider of BleRequirements. get() first pulls a BleRequirements
 * from that provider, then hands both to the static providesBluetoothStateLiveData, which calls
 * the module method and rejects null. Because the dependency is a Provider, its own creation
 * happens inside this get() call.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import net.talsaren.kab.utility.BleRequirements;

import ru.sylarix.ilock.device.device.state.raw.BluetoothStateLiveData;

/**
 * CoreModule_ProvidesBluetoothStateLiveDataFactory.
 */
public final class CoreModule_ProvidesBluetoothStateLiveDataFactory implements Factory<BluetoothStateLiveData> {
    /**
     * Module.
     */
    private final CoreModule module;
    /**
     * BleRequirements.
     */
    private final Provider<BleRequirements> bleRequirementsProvider;

    /**
     * CoreModule_ProvidesBluetoothStateLiveDataFactory.
     * @param module модуль;
     * @param bleRequirementsProvider BleRequirements.
     */
    public CoreModule_ProvidesBluetoothStateLiveDataFactory(CoreModule module, Provider<BleRequirements> bleRequirementsProvider) {
        this.module = module;
        this.bleRequirementsProvider = bleRequirementsProvider;
    }

    /**
     * BluetoothStateLiveData.
     * @return BluetoothStateLiveData;
     */
    @Override
    public BluetoothStateLiveData get() {
        // bleRequirementsProvider.get() is called on every get(). Whether the same BleRequirements
        // is reused therefore depends on how that provider behaves, not on this factory.
        return providesBluetoothStateLiveData(module, bleRequirementsProvider.get());
    }

    /**
     * CoreModule_ProvidesBluetoothStateLiveDataFactory.
     * @param module модуль;
     * @param bleRequirementsProvider BleRequirements;
     * @return CoreModule_ProvidesBluetoothStateLiveDataFactory;
     */
    public static CoreModule_ProvidesBluetoothStateLiveDataFactory create(CoreModule module, Provider<BleRequirements> bleRequirementsProvider) {
        return new CoreModule_ProvidesBluetoothStateLiveDataFactory(module, bleRequirementsProvider);
    }

    /**
     * BluetoothStateLiveData.
     * @param instance модуль;
     * @param bleRequirements BleRequirements.
     * @return BluetoothStateLiveData;
     */
    public static BluetoothStateLiveData providesBluetoothStateLiveData(CoreModule instance, BleRequirements bleRequirements) {
        // checkNotNullFromProvides turns a null from the module into a NullPointerException.
        return Preconditions.checkNotNullFromProvides(instance.providesBluetoothStateLiveData(bleRequirements));
    }
}
