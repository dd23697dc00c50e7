/*
 * Supplies the app's core objects to the Dagger graph: the Android context, BLE scanning setup,
 * connection and job state holders, UI helpers and two HTTP server clients. It is built by hand
 * with a context and an Injector. Several providers pass that Injector on or ask it for the
 * logger. Within one component, most bindings are @Singleton and made on first request. The BLE
 * chain runs from BleRequirements through the Bluetooth and location state live data into a
 * combined requirements live data, which MasterBleDeviceManager receives along with the scanner.
 */
package ru.sylarix.ilock.module;

import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;

import dagger.Provides;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import net.talsaren.kab.scanner.BleScanFilter;
import net.talsaren.kab.scanner.BleScanner;
import net.talsaren.kab.scanner.IBleScanner;
import net.talsaren.kab.utility.BleLogger;
import net.talsaren.kab.utility.BleRequirements;

import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.device.blemanager.scan.BleScannerSettingsFactory;
import ru.sylarix.ilock.device.device.state.complex.ble.BLERequirementsLiveDataFactory;
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData;
import ru.sylarix.ilock.device.device.state.raw.BluetoothStateLiveData;
import ru.sylarix.ilock.device.device.state.raw.LocationServicesStateLiveData;
import ru.sylarix.ilock.device.device.util.SystemUtils;
import ru.sylarix.ilock.device.ilock.sc.SecureConnectionFactory;
import ru.sylarix.ilock.device.kco.base.JobManager;
import ru.sylarix.ilock.device.kco.state.JobDialogLiveData;
import ru.sylarix.ilock.device.util.ConnectionTaskPool;
import ru.sylarix.ilock.device.util.DevicePrefixMapWrapper;
import ru.sylarix.ilock.items.ScannerItemFactory;
import ru.sylarix.ilock.ldata.ConnectionErrorLiveData;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.ldata.OperationLiveData;
import ru.sylarix.ilock.services.http.core.client.IkeyOKHttpClientFactory;
import ru.sylarix.ilock.services.http.ikey.IKeyRuServer;
import ru.sylarix.ilock.services.http.ikey.IkeyRuServerImpl;
import ru.sylarix.ilock.services.http.ikeybase.IKeyBaseRuServer;
import ru.sylarix.ilock.services.http.ikeybase.IKeyBaseRuServerImpl;
import ru.sylarix.ilock.util.BleStatusToLocalizedStringHelper;
import ru.sylarix.ilock.util.URIUtils;
import ru.sylarix.ilock.util.log.ILogger;
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry;
import ru.sylarix.ilock.view.DallasKeyFormatter;
import ru.sylarix.ilock.view.ILockCommonIcons;

@dagger.Module
public class CoreModule {
    /**
     * Returned by provideContext. Providers that take a Context parameter therefore receive this
     * same object.
     */
    private final Context context;
    private final Injector injector;

    public CoreModule(Context context, Injector injector) {
        this.context = context;
        this.injector = injector;
    }

    @Singleton
    @Provides
    CoreModule.Injector provideInjector() {
        return injector;
    }

    @Singleton
    @Provides
    ScanSettings provideScanSettings21AndHigher() {
        // Three cases by API level. 21–22 use low-latency mode with immediate reports. 23 and
        // later also request every matching advertisement, aggressive matching and one
        // advertisement per match, since those setters exist only from 23. Anything lower throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setReportDelay(0)
                    .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                    .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                    .setReportDelay(0)
                    .build();
        } else {
            // Raised when the settings are first requested, not when the module is constructed.
            throw new IllegalStateException("Min required API is Build.VERSION_CODES.LOLLIPOP for android.bluetooth.le.ScanSettings");
        }
    }

    @Singleton
    @Provides
    List<BleScanFilter> providesBleFilters() {
        // Capacity 1 for the single name filter added next.
        List<BleScanFilter> filters = new ArrayList<>(1);
        filters.add(new BleScanFilter.NameFilter("iLock", false));
        return filters;
    }

    @Singleton
    @Provides
    MasterBleDeviceManager provideMasterDeviceManager(Context context, IBleScanner scanner,
                                                      IBLERequirementsLiveData requirements,
                                                      ILogger useLogger) {
        // The manager also gets the Injector. Its scanFilters field is not set here and needs
        // CoreComponent.inject.
        return new MasterBleDeviceManager(context, scanner, requirements, useLogger, injector);
    }

    //=== LiveData

    @Singleton
    @Provides
    Context provideContext() { return context;}

    /**
     * One instance per component. SecureConnectionFactory receives this same object as its
     * connection stream, and BLEConnectivityMasterManager receives it as session.
     */
    @Singleton
    @Provides
    ILockConnectionLiveData provideILockConnectionLiveData() {return new ILockConnectionLiveData();}

    @Singleton
    @Provides
    OperationLiveData provideOperationLiveData() {return new OperationLiveData();}

    /**
     * Unscoped, so every request calls injector.logger(). Whether consumers share one logger is up
     * to the Injector implementation.
     */
    @Provides
    ILogger provideLogger() {return injector.logger();}


    //=== Utils

    @Singleton
    @Provides
    BleStatusToLocalizedStringHelper provideBleStatusToLocalizedStringHelper() {return new BleStatusToLocalizedStringHelper(context);}

    //=== UI

    @Singleton
    @Provides
    ILockCommonIcons provideILockCommonIcons(Context context) {return new ILockCommonIcons(context);}

    /**
     * The factory receives the Injector rather than single dependencies.
     */
    @Singleton
    @Provides
    ScannerItemFactory provideScannerItemFactory() {return new ScannerItemFactory(injector);}


    //=== Utils

    @Singleton
    @Provides
    URIUtils provideURIUtils() {return new URIUtils();}

    /**
     * Unscoped, so each request builds a new formatter with the two CRC colours read from the
     * ILockCommonIcons companion.
     */
    @Provides
    DallasKeyFormatter provideDallasKeyFormatter() {return new DallasKeyFormatter(ILockCommonIcons.Companion.getCOLOR_CRC_OK(), ILockCommonIcons.Companion.getCOLOR_CRC_WRONG());}

    @Singleton
    @Provides
    JobManager provideJobManager() {return new JobManager();}

    @Singleton
    @Provides
    JobDialogLiveData provideJobFlowDialogLiveData() {return new JobDialogLiveData();}


    /**
     * Gets the component's context and a logger from injector.logger().
     */
    @Singleton
    @Provides
    FeaturePermissionControllerRegistry provideFeaturePermissionControllerRegistry(Context context, ILogger useLogger) {return new FeaturePermissionControllerRegistry(context, useLogger);}


    @Singleton
    @Provides
    SecureConnectionFactory providesSecureConnectionFactory(ILockConnectionLiveData connectionStream, ILogger useLogger) {return new SecureConnectionFactory(connectionStream, useLogger);}


    //== System utils
    @Singleton
    @Provides
    SystemUtils providesSystemUtils(Context context, ILogger useLogger) {return new SystemUtils(context, useLogger);}

    /**
     * Watching starts as soon as the singleton is made, before any consumer uses it. The Bluetooth
     * and location state providers below share this instance.
     */
    @Singleton
    @Provides
    BleRequirements providesBleRequirements(Context context) {
        BleRequirements requirements = new BleRequirements(context);
        requirements.startWatching();
        return requirements;
    }

    @Singleton
    @Provides
    BluetoothStateLiveData providesBluetoothStateLiveData(BleRequirements requirements) {return new BluetoothStateLiveData(requirements, true);}

    @Singleton
    @Provides
    LocationServicesStateLiveData providesLocationServicesStateLiveData(Context context, BleRequirements requirements) {return new LocationServicesStateLiveData(context, requirements, true);}

    /**
     * createLiveData takes location state first and Bluetooth state second, the reverse of this
     * method's parameter order.
     */
    @Singleton
    @Provides
    IBLERequirementsLiveData provideBLEScannerRequirements(BluetoothStateLiveData bluetoothStateLiveData,
                                                           LocationServicesStateLiveData locationServicesStateLiveData,
                                                           Context context) {
        return new BLERequirementsLiveDataFactory().createLiveData(locationServicesStateLiveData, bluetoothStateLiveData, context);
    }

    /**
     * Maps the device name prefix to a two-byte value. The map is passed to the scanner through
     * getPrefixMap.
     */
    @Singleton
    @Provides
    DevicePrefixMapWrapper provideDevicePrefixMap() {
        HashMap<String, byte[]> devicePrefixes =new HashMap<>(1);
        devicePrefixes.put("iLock", new byte[]{(byte) 0xaa, (byte) 0x1e});
        return new DevicePrefixMapWrapper(devicePrefixes);
    }

    @Singleton
    @Provides
    IBleScanner provideBleScanner(DevicePrefixMapWrapper devicePrefixWrapper) {
        // The app's ILogger import would otherwise win, so the library logger type is fully
        // qualified.
        net.talsaren.kab.utility.ILogger bleLogger = new BleLogger("BleScanner");
        // Configures the scanner library's own logger, which is separate from the app's ILogger,
        // turning it on at level 0.
        bleLogger.setEnabled(true);
        bleLogger.setLogLevel(0);
        // TimeUnit turns 1 second into 1000 ms. The 8000 and 2000L values are passed to BleScanner
        // as they are.
        return new BleScanner(8000, 2000L, devicePrefixWrapper.getPrefixMap(), bleLogger, TimeUnit.SECONDS.toMillis(1));
    }

    @Singleton
    @Provides
    BleScannerSettingsFactory provideBleScannerSettingsFactory() {return new BleScannerSettingsFactory();}


    //=== Rest Stuff


    @Provides
    IkeyOKHttpClientFactory provideHttpsClientFactory() {return new IkeyOKHttpClientFactory();}

    /**
     * The HTTP client factory binding is unscoped, so this server and IKeyBaseRuServerImpl each
     * get a factory built for them.
     */
    @Singleton
    @Provides
    IKeyRuServer provideIkeyRuServer(IkeyOKHttpClientFactory httpsClientFactory, Context context) {
        return new IkeyRuServerImpl(httpsClientFactory, context);
    }

    @Singleton
    @Provides
    IKeyBaseRuServer provideIKeyBaseRuServer(IkeyOKHttpClientFactory httpsClientFactory, Context context) {
        return new IKeyBaseRuServerImpl(httpsClientFactory, context);
    }

    /**
     * Singleton, so BLEConnectivityMasterManager instances injected by this component share one
     * pool.
     */
    @Singleton
    @Provides
    ConnectionTaskPool provideConnectionTaskPool() { return new ConnectionTaskPool(); }

    /**
     * Singleton shared error stream; BLEConnectivityMasterManager receives it as errorStream.
     */
    @Singleton
    @Provides
    ConnectionErrorLiveData provideConnectionErrorLiveData() { return new ConnectionErrorLiveData(); }


    //=== Custom Interface

    public interface Injector {
        /**
         * Implemented by the code that builds the module. Here only logger() is called, by
         * provideLogger and on every logger request.
         */
        CoreComponent getCoreComponent();
        String bleLogTag();
        boolean logBleNotificationsToErrStream();
        ILogger logger();
    }
}
