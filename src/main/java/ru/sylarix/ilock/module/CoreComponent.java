/*
 * Dagger component built from CoreModule that exposes the app's shared objects and injects fields
 * into objects created elsewhere. Each provide method returns what the matching CoreModule method
 * supplies. Because the component is @Singleton, bindings marked @Singleton there are made once
 * per component and then shared. Unscoped ones, such as the logger, DallasKeyFormatter and the
 * HTTP client factory, are built on every call. The void inject methods fill fields through the
 * matching MembersInjector classes, for example the six fields of BLEConnectivityMasterManager.
 */
package ru.sylarix.ilock.module;

import android.bluetooth.le.ScanSettings;
import android.content.Context;

import dagger.Component;

import java.util.List;

import javax.inject.Singleton;

import net.talsaren.kab.scanner.BleScanFilter;
import net.talsaren.kab.scanner.IBleScanner;
import net.talsaren.kab.utility.BleRequirements;

import ru.sylarix.ilock.device.blemanager.BLEConnectivityMasterManager;
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.device.blemanager.scan.BleScannerSettingsFactory;
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData;
import ru.sylarix.ilock.device.device.state.raw.BluetoothStateLiveData;
import ru.sylarix.ilock.device.device.state.raw.LocationServicesStateLiveData;
import ru.sylarix.ilock.device.device.util.SystemUtils;
import ru.sylarix.ilock.device.ilock.sc.SecureConnectionFactory;
import ru.sylarix.ilock.device.kco.ILockJobFlowProvider;
import ru.sylarix.ilock.device.kco.base.JobManager;
import ru.sylarix.ilock.device.kco.state.JobDialogLiveData;
import ru.sylarix.ilock.device.util.ConnectionTaskPool;
import ru.sylarix.ilock.device.util.DevicePrefixMapWrapper;
import ru.sylarix.ilock.items.ScannerItem;
import ru.sylarix.ilock.items.ScannerItemFactory;
import ru.sylarix.ilock.ldata.ConnectionErrorLiveData;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.ldata.OperationLiveData;
import ru.sylarix.ilock.services.http.core.client.IkeyOKHttpClientFactory;
import ru.sylarix.ilock.services.http.ikey.IKeyRuServer;
import ru.sylarix.ilock.services.http.ikeybase.IKeyBaseRuServer;
import ru.sylarix.ilock.util.BleStatusToLocalizedStringHelper;
import ru.sylarix.ilock.util.URIUtils;
import ru.sylarix.ilock.util.log.ILogger;
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry;
import ru.sylarix.ilock.view.DallasKeyFormatter;
import ru.sylarix.ilock.view.ILockCommonIcons;

/**
 * CoreModule has no no-argument constructor, so building this component requires passing a
 * CoreModule instance that holds the context and Injector.
 */
@Component(modules = CoreModule.class)
@Singleton
public interface CoreComponent {

    Context provideContext();

    /**
     * Returns the same Injector object given to CoreModule's constructor.
     */
    CoreModule.Injector provideInjector();

    //=== DeviceController

    MasterBleDeviceManager provideMasterDeviceManager();

    void inject(MasterBleDeviceManager deviceManager);

    void inject(BLEConnectivityMasterManager bleMaster);

    //=== Common LiveDatas

    ILockConnectionLiveData provideILockConnectionLiveData();

    OperationLiveData provideOperationLiveData();

    ILogger provideLogger();

    //=== UI

    BleStatusToLocalizedStringHelper provideBleStatusToLocalizedStringHelper();

    ILockCommonIcons provideILockCommonIcons();

    ScannerItemFactory provideScannerItemFactory();

    DallasKeyFormatter provideDallasKeyFormatter();

    //=== Utility Classes

    URIUtils provideURIUtils();

    //=== JobManager

    JobManager provideJobManager();

    JobDialogLiveData provideJobFlowDialogLiveData();

    FeaturePermissionControllerRegistry provideFeaturePermissionControllerRegistry();

    /**
     * Sets the dialog state, context, connection live data and singleton MasterBleDeviceManager on
     * the given object.
     */
    void inject(ILockJobFlowProvider.Dependencies dependencies);

    //== Secure Session

    SecureConnectionFactory providesSecureConnectionFactory();

    /**
     * Throws IllegalStateException on API levels below 21, because CoreModule has no settings for
     * them.
     */
    ScanSettings provideScanSettings21AndHigher();

    /**
     * Returns the singleton list holding one name filter; this is the list written into
     * MasterBleDeviceManager.scanFilters.
     */
    List<BleScanFilter> providesBleFilters();

    void inject(ScannerItem.ViewHolder viewHolder);

    BluetoothStateLiveData providesBluetoothStateLiveData();

    /**
     * The first call also starts the requirements object's watching, since CoreModule does that
     * before returning it.
     */
    BleRequirements providesBleRequirements();

    SystemUtils provideSystemUtils();

    LocationServicesStateLiveData providesLocationServicesStateLiveData();

    IBLERequirementsLiveData providesBLEScannerRequirements();

    IBleScanner provideBleScanner();

    DevicePrefixMapWrapper provideDevicePrefixMap();

    BleScannerSettingsFactory provideBleScannerSettingsFactory();

    IkeyOKHttpClientFactory provideHttpsClientFactory();

    IKeyRuServer provideIkeyRuServer();

    ConnectionTaskPool provideConnectionTaskPool();

    IKeyBaseRuServer provideIKeyBaseRuServer();

    ConnectionErrorLiveData provideConnectionErrorLiveData();
}
