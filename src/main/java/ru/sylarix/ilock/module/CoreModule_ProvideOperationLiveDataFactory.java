/*
 * Supplies an OperationLiveData to Dagger by delegating to the CoreModule held in the factory.
 * get() forwards to the static provideOperationLiveData, which calls the module method and rejects
 * a null result. The static helper lets callers obtain the value without building a factory.
 */
package ru.sylarix.ilock.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import ru.sylarix.ilock.ldata.OperationLiveData;

/**
 * CoreModule_ProvideOperationLiveDataFactory.
 */
public final class CoreModule_ProvideOperationLiveDataFactory implements Factory<OperationLiveData> {
    /**
     * Module.
     */
    private final CoreModule module;

    /**
     * CoreModule_ProvideOperationLiveDataFactory.
     * @param module module;
     */
    public CoreModule_ProvideOperationLiveDataFactory(CoreModule module) {
        // The module reference is kept so that every get() call can consult it. The factory does
        // no caching, so each call runs the module method again.
        this.module = module;
    }

    /**
     * Возвращает OperationLiveData.
     *
     * @return OperationLiveData;
     */
    @Override
    public OperationLiveData get() {
        return provideOperationLiveData(module);
    }

    /**
     * CoreModule_ProvideOperationLiveDataFactory.
     * @param module модуль;
     * @return CoreModule_ProvideOperationLiveDataFactory;
     */
    public static CoreModule_ProvideOperationLiveDataFactory create(CoreModule module) {
        return new CoreModule_ProvideOperationLiveDataFactory(module);
    }

    /**
     * OperationLiveData.
     * @param instance модуль;
     * @return OperationLiveData;
     */
    public static OperationLiveData provideOperationLiveData(CoreModule instance) {
        return Preconditions.checkNotNullFromProvides(instance.provideOperationLiveData());
    }
}
