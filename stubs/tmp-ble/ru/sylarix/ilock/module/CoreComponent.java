package ru.sylarix.ilock.module;

import ru.sylarix.ilock.device.blemanager.BLEConnectivityMasterManager;
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.device.kco.ILockJobFlowProvider;

/**
 * TEMPORARY, branch "ble" only: the inject methods of the first commit's
 * src/main/java/ru/sylarix/ilock/module/CoreComponent.java that the device layer calls (see
 * CoreModule.java beside this file). Delete stubs/tmp-ble when the branches are merged.
 */
public interface CoreComponent {
    void inject(MasterBleDeviceManager deviceManager);

    void inject(BLEConnectivityMasterManager bleMaster);

    void inject(ILockJobFlowProvider.Dependencies dependencies);
}
