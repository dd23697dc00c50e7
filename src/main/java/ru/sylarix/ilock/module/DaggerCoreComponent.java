/*
 * Wires the core services of the app into one object graph, built from a single CoreModule that
 * the caller supplies through Builder. The constructor runs initialize() once. initialize() wraps
 * each module factory in a Provider, and most of those are wrapped in DoubleCheck, so the first
 * get() result is cached for the life of this component. The accessor methods return objects from
 * those providers. The inject methods set fields on objects that were created elsewhere, drawing
 * on the same cached providers, so they share instances with the accessors.
 */
package ru.sylarix.ilock.module;

import android.bluetooth.le.ScanSettings;
import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

import net.talsaren.kab.scanner.BleScanFilter;
import net.talsaren.kab.scanner.IBleScanner;
import net.talsaren.kab.utility.BleRequirements;

import ru.sylarix.ilock.device.blemanager.BLEConnectivityMasterManager;
import ru.sylarix.ilock.device.blemanager.BLEConnectivityMasterManager_MembersInjector;
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager_MembersInjector;
import ru.sylarix.ilock.device.blemanager.scan.BleScannerSettingsFactory;
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData;
import ru.sylarix.ilock.device.device.state.raw.BluetoothStateLiveData;
import ru.sylarix.ilock.device.device.state.raw.LocationServicesStateLiveData;
import ru.sylarix.ilock.device.device.util.SystemUtils;
import ru.sylarix.ilock.device.ilock.sc.SecureConnectionFactory;
import ru.sylarix.ilock.device.kco.ILockJobFlowProvider;
import ru.sylarix.ilock.device.kco.ILockJobFlowProvider_Dependencies_MembersInjector;
import ru.sylarix.ilock.device.kco.base.JobManager;
import ru.sylarix.ilock.device.kco.state.JobDialogLiveData;
import ru.sylarix.ilock.device.util.ConnectionTaskPool;
import ru.sylarix.ilock.device.util.DevicePrefixMapWrapper;
import ru.sylarix.ilock.items.ScannerItem;
import ru.sylarix.ilock.items.ScannerItemFactory;
import ru.sylarix.ilock.items.ScannerItem_ViewHolder_MembersInjector;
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
 * Each component instance holds its own providers. Objects cached through DoubleCheck are
 * therefore shared only among callers of the same component, and building a second component gives
 * a second, separate set.
 */
public final class DaggerCoreComponent implements CoreComponent {
  /**
   * Cached and fed to most other factories and to the inject helpers. Scanner requirements, icons,
   * both servers, the permission registry and every injected object receive the same Context
   * instance.
   */
  private Provider<Context> provideContextProvider;

  private Provider<CoreModule.Injector> provideInjectorProvider;

  private Provider<ScanSettings> provideScanSettings21AndHigherProvider;

  private Provider<List<BleScanFilter>> providesBleFiltersProvider;

  private Provider<MasterBleDeviceManager> provideMasterDeviceManagerProvider;

  /**
   * Not wrapped in DoubleCheck, so each get() asks the module's logger method again. Consumers of
   * this provider may each receive a distinct ILogger.
   */
  private Provider<ILogger> provideLoggerProvider;

  private Provider<BleStatusToLocalizedStringHelper> provideBleStatusToLocalizedStringHelperProvider;

  private Provider<ILockCommonIcons> provideILockCommonIconsProvider;

  private Provider<ScannerItemFactory> provideScannerItemFactoryProvider;

  private Provider<ILockConnectionLiveData> provideILockConnectionLiveDataProvider;

  private Provider<URIUtils> provideURIUtilsProvider;

  private Provider<OperationLiveData> provideOperationLiveDataProvider;

  private Provider<JobManager> provideJobManagerProvider;

  private Provider<JobDialogLiveData> provideJobFlowDialogLiveDataProvider;

  private Provider<FeaturePermissionControllerRegistry> provideFeaturePermissionControllerRegistryProvider;

  private Provider<SecureConnectionFactory> providesSecureConnectionFactoryProvider;

  private Provider<SystemUtils> providesSystemUtilsProvider;

  private Provider<BleRequirements> providesBleRequirementsProvider;

  private Provider<BluetoothStateLiveData> providesBluetoothStateLiveDataProvider;

  private Provider<LocationServicesStateLiveData> providesLocationServicesStateLiveDataProvider;

  private Provider<IBLERequirementsLiveData> provideBLEScannerRequirementsProvider;

  /**
   * Cached, and passed to the scanner factory. The scanner and provideDevicePrefixMap() callers
   * are handed the same map wrapper.
   */
  private Provider<DevicePrefixMapWrapper> provideDevicePrefixMapProvider;

  private Provider<IBleScanner> provideBleScannerProvider;

  private Provider<BleScannerSettingsFactory> provideBleScannerSettingsFactoryProvider;

  /**
   * Left uncached like the logger provider. The two server factories are handed this provider
   * itself rather than one shared client factory.
   */
  private Provider<IkeyOKHttpClientFactory> provideHttpsClientFactoryProvider;

  private Provider<IKeyRuServer> provideIkeyRuServerProvider;

  private Provider<IKeyBaseRuServer> provideIKeyBaseRuServerProvider;

  private Provider<ConnectionTaskPool> provideConnectionTaskPoolProvider;

  private Provider<ConnectionErrorLiveData> provideConnectionErrorLiveDataProvider;

  private final DaggerCoreComponent coreComponent = this;

  /**
   * Kept for the accessors and the inject helper that call module methods directly, without a
   * provider field: logger, key formatter and HTTPS client factory.
   */
  private final CoreModule coreModule;

  /**
   * build() has already checked that the module is non-null. It is stored before initialize(),
   * although initialize() reads the module from the builder.
   */
  private DaggerCoreComponent(Builder builder) {
    this.coreModule = builder.coreModule;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Fields are assigned in dependency order. Each create() call receives the current value of the
   * provider fields it depends on, so a provider referenced before its own assignment would be
   * passed as null. No service objects are built here; they come into being on the first get().
   */
  private void initialize(final Builder builder) {

    this.provideContextProvider = DoubleCheck.provider(CoreModule_ProvideContextFactory.create(builder.coreModule));

    this.provideInjectorProvider = DoubleCheck.provider(CoreModule_ProvideInjectorFactory.create(builder.coreModule));

    this.provideScanSettings21AndHigherProvider = DoubleCheck.provider(CoreModule_ProvideScanSettings21AndHigherFactory.create(builder.coreModule));


    this.providesBleFiltersProvider = DoubleCheck.provider(CoreModule_ProvidesBleFiltersFactory.create(builder.coreModule));


    this.provideLoggerProvider = CoreModule_ProvideLoggerFactory.create(builder.coreModule);

    this.provideDevicePrefixMapProvider = DoubleCheck.provider(CoreModule_ProvideDevicePrefixMapFactory.create(builder.coreModule));


    // The prefix map provider is assigned just above because this factory takes it. Moving this
    // line earlier would hand the scanner factory a null provider.
    this.provideBleScannerProvider = DoubleCheck.provider(CoreModule_ProvideBleScannerFactory.create(builder.coreModule, provideDevicePrefixMapProvider));

    // Start of a chain: BLE requirements, then the Bluetooth and location live data that both take
    // it, then the combined scanner requirements that take both of those.
    this.providesBleRequirementsProvider = DoubleCheck.provider(CoreModule_ProvidesBleRequirementsFactory.create(builder.coreModule, provideContextProvider));


    this.providesBluetoothStateLiveDataProvider = DoubleCheck.provider(CoreModule_ProvidesBluetoothStateLiveDataFactory.create(builder.coreModule, providesBleRequirementsProvider));

    this.providesLocationServicesStateLiveDataProvider =
        DoubleCheck.provider(
            CoreModule_ProvidesLocationServicesStateLiveDataFactory.create(
                builder.coreModule, provideContextProvider, providesBleRequirementsProvider));

    // Depends on both live-data providers above, which in turn depend on
    // providesBleRequirementsProvider. The three assignments must stay after it and in this order.
    this.provideBLEScannerRequirementsProvider =
        DoubleCheck.provider(
            CoreModule_ProvideBLEScannerRequirementsFactory.create(
                builder.coreModule,
                providesBluetoothStateLiveDataProvider,
                providesLocationServicesStateLiveDataProvider,
                provideContextProvider));

    // The providers it receives are the cached ones above. Any scanner, requirements or context
    // object the module method is given is therefore the same instance that provideBleScanner(),
    // providesBLEScannerRequirements() and provideContext() return.
    this.provideMasterDeviceManagerProvider = DoubleCheck.provider(CoreModule_ProvideMasterDeviceManagerFactory.create(builder.coreModule, provideContextProvider, provideBleScannerProvider, provideBLEScannerRequirementsProvider, provideLoggerProvider));


    this.provideBleStatusToLocalizedStringHelperProvider = DoubleCheck.provider(CoreModule_ProvideBleStatusToLocalizedStringHelperFactory.create(builder.coreModule));

    this.provideILockCommonIconsProvider = DoubleCheck.provider(CoreModule_ProvideILockCommonIconsFactory.create(builder.coreModule, provideContextProvider));

    this.provideScannerItemFactoryProvider = DoubleCheck.provider(CoreModule_ProvideScannerItemFactoryFactory.create(builder.coreModule));


    this.provideILockConnectionLiveDataProvider = DoubleCheck.provider(CoreModule_ProvideILockConnectionLiveDataFactory.create(builder.coreModule));

    this.provideURIUtilsProvider = DoubleCheck.provider(CoreModule_ProvideURIUtilsFactory.create(builder.coreModule));


    this.provideOperationLiveDataProvider = DoubleCheck.provider(CoreModule_ProvideOperationLiveDataFactory.create(builder.coreModule));

    this.provideJobManagerProvider = DoubleCheck.provider(CoreModule_ProvideJobManagerFactory.create(builder.coreModule));

    this.provideJobFlowDialogLiveDataProvider = DoubleCheck.provider(CoreModule_ProvideJobFlowDialogLiveDataFactory.create(builder.coreModule));

    this.provideFeaturePermissionControllerRegistryProvider =
        DoubleCheck.provider(
            CoreModule_ProvideFeaturePermissionControllerRegistryFactory.create(
                builder.coreModule, provideContextProvider, provideLoggerProvider));

    // Relies on the connection live-data and logger providers having been assigned earlier in this
    // method.
    this.providesSecureConnectionFactoryProvider = DoubleCheck.provider(CoreModule_ProvidesSecureConnectionFactoryFactory.create(builder.coreModule, provideILockConnectionLiveDataProvider, provideLoggerProvider));


    this.providesSystemUtilsProvider = DoubleCheck.provider(CoreModule_ProvidesSystemUtilsFactory.create(builder.coreModule, provideContextProvider, provideLoggerProvider));


    this.provideBleScannerSettingsFactoryProvider = DoubleCheck.provider(CoreModule_ProvideBleScannerSettingsFactoryFactory.create(builder.coreModule));

    this.provideHttpsClientFactoryProvider = CoreModule_ProvideHttpsClientFactoryFactory.create(builder.coreModule);

    // Both server providers are cached. The client factory provider they share is not, so each may
    // get its own client factory from the module.
    this.provideIkeyRuServerProvider = DoubleCheck.provider(CoreModule_ProvideIkeyRuServerFactory.create(builder.coreModule, provideHttpsClientFactoryProvider, provideContextProvider));

    this.provideIKeyBaseRuServerProvider = DoubleCheck.provider(CoreModule_ProvideIKeyBaseRuServerFactory.create(builder.coreModule, provideHttpsClientFactoryProvider, provideContextProvider));

    this.provideConnectionTaskPoolProvider = DoubleCheck.provider(CoreModule_ProvideConnectionTaskPoolFactory.create(builder.coreModule));

    this.provideConnectionErrorLiveDataProvider = DoubleCheck.provider(CoreModule_ProvideConnectionErrorLiveDataFactory.create(builder.coreModule));
  }

  /**
   * Each accessor returns get() from its field. For DoubleCheck-wrapped fields, repeated calls on
   * one component return the same instance.
   */
  @Override
  public CoreModule.Injector provideInjector() {
    return provideInjectorProvider.get();
  }

  @Override
  public ScanSettings provideScanSettings21AndHigher() {
    return provideScanSettings21AndHigherProvider.get();
  }

  @Override
  public List<BleScanFilter> providesBleFilters() {
    return providesBleFiltersProvider.get();
  }

  @Override
  public MasterBleDeviceManager provideMasterDeviceManager() {
    return provideMasterDeviceManagerProvider.get();
  }

  /**
   * Calls the module through its static factory method instead of the provider field. Both paths
   * reach the uncached module method, so each call can produce a new ILogger.
   */
  @Override
  public ILogger provideLogger() {
    return CoreModule_ProvideLoggerFactory.provideLogger(coreModule);
  }

  @Override
  public Context provideContext() {
    return provideContextProvider.get();
  }

  @Override
  public BleStatusToLocalizedStringHelper provideBleStatusToLocalizedStringHelper() {
    return provideBleStatusToLocalizedStringHelperProvider.get();
  }

  @Override
  public ILockCommonIcons provideILockCommonIcons() {
    return provideILockCommonIconsProvider.get();
  }

  @Override
  public ScannerItemFactory provideScannerItemFactory() {
    return provideScannerItemFactoryProvider.get();
  }

  @Override
  public ILockConnectionLiveData provideILockConnectionLiveData() {
    return provideILockConnectionLiveDataProvider.get();
  }

  @Override
  public URIUtils provideURIUtils() {
    return provideURIUtilsProvider.get();
  }

  @Override
  public DallasKeyFormatter provideDallasKeyFormatter() {
    // There is no provider field for the key formatter, so every call goes straight to the module
    // and nothing is cached.
    return CoreModule_ProvideDallasKeyFormatterFactory.provideDallasKeyFormatter(coreModule);
  }

  @Override
  public OperationLiveData provideOperationLiveData() {
    return provideOperationLiveDataProvider.get();
  }

  @Override
  public JobManager provideJobManager() {
    return provideJobManagerProvider.get();
  }

  @Override
  public JobDialogLiveData provideJobFlowDialogLiveData() {
    return provideJobFlowDialogLiveDataProvider.get();
  }

  @Override
  public FeaturePermissionControllerRegistry provideFeaturePermissionControllerRegistry() {
    return provideFeaturePermissionControllerRegistryProvider.get();
  }

  @Override
  public SecureConnectionFactory providesSecureConnectionFactory() {
    return providesSecureConnectionFactoryProvider.get();
  }

  @Override
  public SystemUtils provideSystemUtils() {
    return providesSystemUtilsProvider.get();
  }

  @Override
  public BleRequirements providesBleRequirements() {
    return providesBleRequirementsProvider.get();
  }

  @Override
  public BluetoothStateLiveData providesBluetoothStateLiveData() {
    return providesBluetoothStateLiveDataProvider.get();
  }

  @Override
  public LocationServicesStateLiveData providesLocationServicesStateLiveData() {
    return providesLocationServicesStateLiveDataProvider.get();
  }

  @Override
  public IBLERequirementsLiveData providesBLEScannerRequirements() {
    return provideBLEScannerRequirementsProvider.get();
  }

  @Override
  public DevicePrefixMapWrapper provideDevicePrefixMap() {
    return provideDevicePrefixMapProvider.get();
  }

  @Override
  public IBleScanner provideBleScanner() {
    return provideBleScannerProvider.get();
  }

  @Override
  public BleScannerSettingsFactory provideBleScannerSettingsFactory() {
    return provideBleScannerSettingsFactoryProvider.get();
  }

  @Override
  public IkeyOKHttpClientFactory provideHttpsClientFactory() {
    // Same uncached path as the provider handed to the server factories. Callers of this accessor
    // do not receive the client factory those servers were built with unless the module itself
    // returns one shared object.
    return CoreModule_ProvideHttpsClientFactoryFactory.provideHttpsClientFactory(coreModule);
  }

  @Override
  public IKeyRuServer provideIkeyRuServer() {
    return provideIkeyRuServerProvider.get();
  }

  @Override
  public IKeyBaseRuServer provideIKeyBaseRuServer() {
    return provideIKeyBaseRuServerProvider.get();
  }

  @Override
  public ConnectionTaskPool provideConnectionTaskPool() {
    return provideConnectionTaskPoolProvider.get();
  }

  @Override
  public ConnectionErrorLiveData provideConnectionErrorLiveData() {
    return provideConnectionErrorLiveDataProvider.get();
  }

  /**
   * Each inject overload sets members on an object created elsewhere. It delegates to a private
   * helper whose returned instance is discarded here.
   */
  @Override
  public void inject(BLEConnectivityMasterManager BLEConnectivityMasterManager) {
    injectBLEConnectivityMasterManager(BLEConnectivityMasterManager);
  }

  @Override
  public void inject(MasterBleDeviceManager masterBleDeviceManager) {
    injectMasterBleDeviceManager(masterBleDeviceManager);
  }

  @Override
  public void inject(ScannerItem.ViewHolder viewHolder) {
    injectViewHolder(viewHolder);
  }

  @Override
  public void inject(ILockJobFlowProvider.Dependencies dependencies) {
    injectDependencies(dependencies);
  }

  /**
   * Sets six members. Context, session, secure session factory, task pool and error stream come
   * from cached providers, so every injected manager shares them with the rest of this component.
   * The logger is requested from the module on each injection.
   */
  private BLEConnectivityMasterManager injectBLEConnectivityMasterManager(
      BLEConnectivityMasterManager instance) {
    // Each get() on a cached provider builds its object on the first request only. Injecting one
    // manager after another does not create new sessions, pools or error streams.
    BLEConnectivityMasterManager_MembersInjector.injectContext(instance, provideContextProvider.get());
    BLEConnectivityMasterManager_MembersInjector.injectL(instance, CoreModule_ProvideLoggerFactory.provideLogger(coreModule));
    BLEConnectivityMasterManager_MembersInjector.injectSession(instance, provideILockConnectionLiveDataProvider.get());
    BLEConnectivityMasterManager_MembersInjector.injectSecureSessionFactory(instance, providesSecureConnectionFactoryProvider.get());
    BLEConnectivityMasterManager_MembersInjector.injectConnectionTaskPool(instance, provideConnectionTaskPoolProvider.get());
    BLEConnectivityMasterManager_MembersInjector.injectErrorStream(instance, provideConnectionErrorLiveDataProvider.get());
    return instance;
  }

  /**
   * Sets only the scan filters, taken from the cached list provider. Every injected manager and
   * every providesBleFilters() caller receives the same List instance, so a change made through
   * one is seen by all.
   */
  private MasterBleDeviceManager injectMasterBleDeviceManager(MasterBleDeviceManager instance) {
    MasterBleDeviceManager_MembersInjector.injectScanFilters(instance, providesBleFiltersProvider.get());
    return instance;
  }

  /**
   * Can run once per view holder. After the first call the icons and Context are reused, so
   * injecting many holders creates no further objects.
   */
  private ScannerItem.ViewHolder injectViewHolder(ScannerItem.ViewHolder instance) {
    ScannerItem_ViewHolder_MembersInjector.injectIcons(instance, provideILockCommonIconsProvider.get());
    ScannerItem_ViewHolder_MembersInjector.injectContext(instance, provideContextProvider.get());
    return instance;
  }

  /**
   * The get() on the master device manager provider builds the manager on first use. If nothing
   * else has requested it yet, injecting Dependencies is what first runs the scanner and
   * requirements chain set up in initialize().
   */
  private ILockJobFlowProvider.Dependencies injectDependencies(ILockJobFlowProvider.Dependencies instance) {
    ILockJobFlowProvider_Dependencies_MembersInjector.injectJobDialogLiveData(instance, provideJobFlowDialogLiveDataProvider.get());
    ILockJobFlowProvider_Dependencies_MembersInjector.injectContext(instance, provideContextProvider.get());
    ILockJobFlowProvider_Dependencies_MembersInjector.injectConnection(instance, provideILockConnectionLiveDataProvider.get());
    // Gives the Dependencies object the same cached manager returned by
    // provideMasterDeviceManager(), not a separate one.
    ILockJobFlowProvider_Dependencies_MembersInjector.injectDeviceManager(instance, provideMasterDeviceManagerProvider.get());
    return instance;
  }

  /**
   * Holds the single required module. The constructor is private, so instances come only from
   * DaggerCoreComponent.builder(), which returns a fresh builder on each call.
   */
  public static final class Builder {
    private CoreModule coreModule;

    private Builder() {
    }

    /**
     * Throws NullPointerException on a null argument, so the mistake surfaces at this call rather
     * than in build(). Calling it again replaces the module held so far.
     */
    public Builder coreModule(CoreModule coreModule) {
      this.coreModule = Preconditions.checkNotNull(coreModule);
      return this;
    }

    /**
     * Throws IllegalStateException if coreModule(...) was never called. Each successful call
     * returns a new component with its own caches, even when called twice on one builder with the
     * same module.
     */
    public CoreComponent build() {
      Preconditions.checkBuilderRequirement(coreModule, CoreModule.class);
      return new DaggerCoreComponent(this);
    }
  }
}
