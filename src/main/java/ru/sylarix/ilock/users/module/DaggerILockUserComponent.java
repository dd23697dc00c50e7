/*
 * Wires the user app's activity, service, fragments, presenters and list view holders to their
 * dependencies, using the Dagger runtime helpers. A Builder takes a required CoreComponent and an
 * optional ILockUserModule, and build() creates the component. The component's initialize()
 * assembles a graph of Provider objects without creating any dependency yet. Each public inject()
 * call then hands one target to a matching private method, which pulls values from those providers
 * or straight from the CoreComponent and passes them to the target's members injector. Module
 * bindings wrapped in DoubleCheck are created on first request and then shared by every object
 * this component instance injects.
 */
package ru.sylarix.ilock.users.module;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import java.util.List;

import javax.inject.Provider;

import net.talsaren.kab.scanner.BleScanFilter;

import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager;
import ru.sylarix.ilock.device.blemanager.scan.BleScannerSettingsFactory;
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData;
import ru.sylarix.ilock.device.device.util.SystemUtils;
import ru.sylarix.ilock.device.kco.base.JobManager;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.module.CoreComponent;
import ru.sylarix.ilock.module.CoreModule;
import ru.sylarix.ilock.users.ILockUserApplication;
import ru.sylarix.ilock.users.ILockUserApplication_MembersInjector;
import ru.sylarix.ilock.users.ILockUserService;
import ru.sylarix.ilock.users.ILockUserService_MembersInjector;
import ru.sylarix.ilock.users.OpenDoorProcess;
import ru.sylarix.ilock.users.model.ILockGettingKeyLiveData;
import ru.sylarix.ilock.users.model.KeyListChangedLiveData;
import ru.sylarix.ilock.users.model.RequestedFileLiveData;
import ru.sylarix.ilock.users.model.ServiceNotificationLiveData;
import ru.sylarix.ilock.users.mvp.database.keys.add.AddKeyFragment;
import ru.sylarix.ilock.users.mvp.database.keys.add.AddKeyFragment_MembersInjector;
import ru.sylarix.ilock.users.mvp.database.keys.add.AddKeyPresenter;
import ru.sylarix.ilock.users.mvp.database.keys.add.AddKeyPresenter_MembersInjector;
import ru.sylarix.ilock.users.mvp.database.keys.auto.AddKeyAutoFragment;
import ru.sylarix.ilock.users.mvp.database.keys.auto.AddKeyAutoFragment_MembersInjector;
import ru.sylarix.ilock.users.mvp.database.keys.auto.AddKeyAutoPresenter;
import ru.sylarix.ilock.users.mvp.database.keys.auto.AddKeyAutoPresenter_MembersInjector;
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyFragment;
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyPresenter;
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyPresenter_MembersInjector;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListFragment;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListFragment_MembersInjector;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListItem;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListItem_ViewHolder_MembersInjector;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListPresenter;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListPresenter_MembersInjector;
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListUpdateRequiredLiveData;
import ru.sylarix.ilock.users.mvp.main.ILockUserActivity;
import ru.sylarix.ilock.users.mvp.main.ILockUserActivity_MembersInjector;
import ru.sylarix.ilock.users.mvp.main.ILockUserPresenter;
import ru.sylarix.ilock.users.mvp.main.ILockUserPresenter_MembersInjector;
import ru.sylarix.ilock.users.mvp.scanner.ScannerFragment;
import ru.sylarix.ilock.users.mvp.scanner.ScannerFragment_MembersInjector;
import ru.sylarix.ilock.users.mvp.scanner.ScannerItem;
import ru.sylarix.ilock.users.mvp.scanner.ScannerItem_ViewHolder_MembersInjector;
import ru.sylarix.ilock.users.mvp.scanner.ScannerPresenter;
import ru.sylarix.ilock.users.mvp.scanner.ScannerPresenter_MembersInjector;
import ru.sylarix.ilock.users.mvp.settings.SettingsFragment;
import ru.sylarix.ilock.users.mvp.settings.SettingsFragment_MembersInjector;
import ru.sylarix.ilock.users.mvp.settings.SettingsPresenter;
import ru.sylarix.ilock.users.mvp.settings.SettingsPresenter_MembersInjector;
import ru.sylarix.ilock.users.preference.AutoConnectSignalStrengthLiveDataPreference;
import ru.sylarix.ilock.users.preference.KeyNameFilterOptionLiveData;
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference;
import ru.sylarix.ilock.users.preference.ScannerNotificationsLiveDataPreference;
import ru.sylarix.ilock.users.preference.ScreenOrientationLiveDataPreference;
import ru.sylarix.ilock.users.preference.ShowAboutDeviceLiveDataPreference;
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference;
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference;
import ru.sylarix.ilock.users.sql.ILockUserDatabase;
import ru.sylarix.ilock.users.util.ILockNotificationManager;
import ru.sylarix.ilock.users.util.Scanner;
import ru.sylarix.ilock.users.util.ScannerViewModel;
import ru.sylarix.ilock.users.util.UserDocWebDialogManager;
import ru.sylarix.ilock.users.util.UserIcons;
import ru.sylarix.ilock.util.DocWebDialogManager;
import ru.sylarix.ilock.util.DocumentationWebClient;
import ru.sylarix.ilock.util.IDocsPathHelper;
import ru.sylarix.ilock.util.URIUtils;
import ru.sylarix.ilock.util.log.ILogger;
import ru.sylarix.ilock.view.ILockCommonIcons;

/**
 * Implements ILockUserComponent. Objects memoized by DoubleCheck belong to one component instance,
 * so a second component from another build() call gets its own database, scanner and door-opening
 * process rather than seeing this one's.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DaggerILockUserComponent implements ILockUserComponent {
  // The provider fields below are filled once by initialize() and only read afterwards. Those
  // wrapped with DoubleCheck.provider return one cached object per component. The rest are
  // adapters that ask the CoreComponent again on every get().
  private Provider<Context> provideContextProvider;

  private Provider<ILockUserDatabase> provideDatabaseProvider;

  private Provider<MasterBleDeviceManager> provideMasterDeviceManagerProvider;

  private Provider<JobManager> provideJobManagerProvider;

  private Provider<CoreModule.Injector> provideInjectorProvider;

  private Provider<IBLERequirementsLiveData> providesBLEScannerRequirementsProvider;

  private Provider<BleScannerSettingsFactory> provideBleScannerSettingsFactoryProvider;

  private Provider<List<BleScanFilter>> providesBleFiltersProvider;

  private Provider<ILogger> provideLoggerProvider;

  private Provider<ILockConnectionLiveData> provideILockConnectionLiveDataProvider;

  // Cached scanner view model. Its first get() builds it from six core-backed providers, and that
  // same instance goes both to ILockUserActivity and into the Scanner binding.
  private Provider<ScannerViewModel> provideScannerViewModelProvider;

  private Provider<AutoConnectSignalStrengthLiveDataPreference> provideAutoConnectSignalStrengthLiveDataPreferenceProvider;

  private Provider<SignalStrengthSeekLiveDataPreference> provideSignalStrengthSeekLiveDataPreferenceProvider;

  // Shared door-opening process. The service and the scanner, key list, edit key and automatic key
  // presenters all receive this single object, so any state it keeps is seen by all of them.
  private Provider<OpenDoorProcess> provideOpenDoorSequenceProvider;

  private Provider<SystemUtils> provideSystemUtilsProvider;

  private Provider<ILockNotificationManager> provideNotificationManagerProvider;

  private Provider<ServiceNotificationLiveData> provideServiceNotificationLiveDataProvider;

  private Provider<WorkInBackgroundLiveDataPreference> provideWorkInBackgroundLiveDataPreferenceProvider;

  private Provider<UserIcons> provideUserIconsProvider;

  private Provider<ILockCommonIcons> provideILockCommonIconsProvider;

  private Provider<KeyListChangedLiveData> provideKeyListChangedLiveDataProvider;

  private Provider<URIUtils> provideURIUtilsProvider;

  private Provider<PrivacyPolicyPreference> providePrivacyPolicyPreferenceProvider;

  private Provider<IDocsPathHelper> provideUserDocsPathHelperProvider;

  // Not wrapped in DoubleCheck, so each get() goes back through the module factory. The user and
  // common doc web dialog managers each request a client when they are first built, so they need
  // not end up holding the same one.
  private Provider<DocumentationWebClient> providesDocumentationWebClientProvider;

  private Provider<UserDocWebDialogManager> provideUserDocWebDialogManagerProvider;

  private Provider<ScreenOrientationLiveDataPreference> provideScreenOrientationLiveDataPreferenceProvider;

  private Provider<Scanner> provideScannerProvider;

  private Provider<RequestedFileLiveData> provideRequestedFileLiveDataProvider;

  private Provider<DocWebDialogManager> provideDocWebDialogManagerProvider;

  private Provider<ScannerNotificationsLiveDataPreference> provideScannerNotificationsLiveDataPreferenceProvider;

  private Provider<ShowAboutDeviceLiveDataPreference> provideShowAboutDeviceLiveDataPreferenceProvider;

  private Provider<KeyNameFilterOptionLiveData> provideKeyNameFilterOptionLiveDataProvider;

  private Provider<KeyListUpdateRequiredLiveData> provideKeyListUpdateRequiredLiveDataProvider;

  private Provider<ILockGettingKeyLiveData> provideILockGettingKeyLiveDataProvider;

  // CoreComponent passed to the builder. The injection methods call its provision methods
  // directly, so those values are whatever it returns at each call.
  private final CoreComponent coreComponent;

  private final DaggerILockUserComponent iLockUserComponent = this;

  // Private, so instances come only from Builder.build(). The core component is stored before
  // initialize() runs, although initialize() reads the parameter rather than the field.
  private DaggerILockUserComponent(ILockUserModule iLockUserModuleParam, CoreComponent coreComponentParam) {
    this.coreComponent = coreComponentParam;
    initialize(iLockUserModuleParam, coreComponentParam);

  }

  // Entry point for creating the component; see Builder for which arguments are required and which
  // are defaulted.
  public static Builder builder() {
    return new Builder();
  }

  // Creates every provider field without calling get() on any of them, so no database, scanner or
  // preference object exists until an inject method first needs it. Order matters: each factory
  // captures the provider objects it is given when it is created. A dependency's field must
  // therefore be assigned above the line that passes it. A still-null field passed in would be
  // kept as null and surface only when that binding is first requested.
  @SuppressWarnings("unchecked")
  private void initialize(final ILockUserModule iLockUserModuleParam,
      final CoreComponent coreComponentParam) {
    // The six core adapters come first because the scanner view model factory on the line after
    // them takes all six.
    this.providesBLEScannerRequirementsProvider = new BleScannerRequirementsProvider(coreComponentParam);
    this.provideMasterDeviceManagerProvider = new MasterDeviceManagerProvider(coreComponentParam);
    this.provideBleScannerSettingsFactoryProvider = new BleScannerSettingsFactoryProvider(coreComponentParam);
    this.providesBleFiltersProvider = new BleFiltersProvider(coreComponentParam);
    this.provideLoggerProvider = new LoggerProvider(coreComponentParam);
    this.provideILockConnectionLiveDataProvider = new ILockConnectionLiveDataProvider(coreComponentParam);
    // DoubleCheck.provider memoizes. The first get() runs the factory, which calls get() on each
    // of the six inputs and then the module method, and every later get() returns that same
    // object.
    this.provideScannerViewModelProvider = DoubleCheck.provider(ILockUserModule_ProvideScannerViewModelFactory.create(iLockUserModuleParam, providesBLEScannerRequirementsProvider, provideMasterDeviceManagerProvider, provideBleScannerSettingsFactoryProvider, providesBleFiltersProvider, provideLoggerProvider, provideILockConnectionLiveDataProvider));
    // The context adapter must exist before the preference, database, icon, notification and docs
    // factories below, all of which take it.
    this.provideContextProvider = new ContextProvider(coreComponentParam);
    this.provideWorkInBackgroundLiveDataPreferenceProvider = DoubleCheck.provider(ILockUserModule_ProvideWorkInBackgroundLiveDataPreferenceFactory.create(iLockUserModuleParam, provideContextProvider));
    // Depends on the cached view model and the background-work preference created just above, so
    // this line must stay after both.
    this.provideScannerProvider = DoubleCheck.provider(ILockUserModule_ProvideScannerFactory.create(iLockUserModuleParam, provideScannerViewModelProvider, provideWorkInBackgroundLiveDataPreferenceProvider, provideILockConnectionLiveDataProvider, providesBLEScannerRequirementsProvider));
    // One database instance per component. The service and four presenters read it, and it is
    // built only when the first of them is injected.
    this.provideDatabaseProvider = DoubleCheck.provider(ILockUserModule_ProvideDatabaseFactory.create(iLockUserModuleParam, provideContextProvider));
    // Core adapters that are needed only by the door process factory a few lines down.
    this.provideInjectorProvider = new InjectorProvider(coreComponentParam);
    this.provideJobManagerProvider = new JobManagerProvider(coreComponentParam);
    this.provideAutoConnectSignalStrengthLiveDataPreferenceProvider = DoubleCheck.provider(ILockUserModule_ProvideAutoConnectSignalStrengthLiveDataPreferenceFactory.create(iLockUserModuleParam, provideContextProvider));
    this.provideSignalStrengthSeekLiveDataPreferenceProvider = DoubleCheck.provider(ILockUserModule_ProvideSignalStrengthSeekLiveDataPreferenceFactory.create(iLockUserModuleParam, provideContextProvider));
    // Takes eight providers. Context, device manager, injector, job manager, connection data and
    // logger come from the core component, and the two signal strength preferences come from the
    // module bindings just above.
    this.provideOpenDoorSequenceProvider = DoubleCheck.provider(ILockUserModule_ProvideOpenDoorSequenceFactory.create(iLockUserModuleParam, provideContextProvider, provideMasterDeviceManagerProvider, provideInjectorProvider, provideJobManagerProvider, provideAutoConnectSignalStrengthLiveDataPreferenceProvider, provideILockConnectionLiveDataProvider, provideSignalStrengthSeekLiveDataPreferenceProvider, provideLoggerProvider));
    this.provideNotificationManagerProvider = DoubleCheck.provider(ILockUserModule_ProvideNotificationManagerFactory.create(iLockUserModuleParam, provideContextProvider));
    this.provideServiceNotificationLiveDataProvider = DoubleCheck.provider(ILockUserModule_ProvideServiceNotificationLiveDataFactory.create(iLockUserModuleParam, provideContextProvider));
    this.provideUserIconsProvider = DoubleCheck.provider(ILockUserModule_ProvideUserIconsFactory.create(iLockUserModuleParam, provideContextProvider));
    // Takes only the module, so its only ordering need is to exist before any injection method
    // runs.
    this.provideKeyListChangedLiveDataProvider = DoubleCheck.provider(ILockUserModule_ProvideKeyListChangedLiveDataFactory.create(iLockUserModuleParam));
    this.providePrivacyPolicyPreferenceProvider = DoubleCheck.provider(ILockUserModule_ProvidePrivacyPolicyPreferenceFactory.create(iLockUserModuleParam, provideContextProvider));
    this.provideUserDocsPathHelperProvider = DoubleCheck.provider(ILockUserModule_ProvideUserDocsPathHelperFactory.create(iLockUserModuleParam, provideContextProvider));
    this.providesDocumentationWebClientProvider = ILockUserModule_ProvidesDocumentationWebClientFactory.create(iLockUserModuleParam);
    // User doc dialog manager, which pairs the docs path helper and web client with the user icon
    // set. The common variant further down uses the same helper and client with the core icons
    // instead.
    this.provideUserDocWebDialogManagerProvider = DoubleCheck.provider(ILockUserModule_ProvideUserDocWebDialogManagerFactory.create(iLockUserModuleParam, provideContextProvider, provideUserDocsPathHelperProvider, provideLoggerProvider, provideUserIconsProvider, providesDocumentationWebClientProvider));
    this.provideScreenOrientationLiveDataPreferenceProvider = DoubleCheck.provider(ILockUserModule_ProvideScreenOrientationLiveDataPreferenceFactory.create(iLockUserModuleParam, provideContextProvider));
    this.provideRequestedFileLiveDataProvider = DoubleCheck.provider(ILockUserModule_ProvideRequestedFileLiveDataFactory.create(iLockUserModuleParam));
    // Nothing above takes these three adapters. The SystemUtils and URIUtils adapters are later
    // wrapped in DoubleCheck.lazy for each injected presenter.
    this.provideSystemUtilsProvider = new SystemUtilsProvider(coreComponentParam);
    this.provideURIUtilsProvider = new UriUtilsProvider(coreComponentParam);
    this.provideILockCommonIconsProvider = new ILockCommonIconsProvider(coreComponentParam);
    // Needs the common icons adapter from the previous line, so it cannot move above it.
    this.provideDocWebDialogManagerProvider = DoubleCheck.provider(ILockUserModule_ProvideDocWebDialogManagerFactory.create(iLockUserModuleParam, provideContextProvider, provideUserDocsPathHelperProvider, provideLoggerProvider, provideILockCommonIconsProvider, providesDocumentationWebClientProvider));
    this.provideScannerNotificationsLiveDataPreferenceProvider = DoubleCheck.provider(ILockUserModule_ProvideScannerNotificationsLiveDataPreferenceFactory.create(iLockUserModuleParam, provideContextProvider));
    this.provideShowAboutDeviceLiveDataPreferenceProvider = DoubleCheck.provider(ILockUserModule_ProvideShowAboutDeviceLiveDataPreferenceFactory.create(iLockUserModuleParam, provideContextProvider));
    this.provideKeyNameFilterOptionLiveDataProvider = DoubleCheck.provider(ILockUserModule_ProvideKeyNameFilterOptionLiveDataFactory.create(iLockUserModuleParam, provideContextProvider));
    this.provideKeyListUpdateRequiredLiveDataProvider = DoubleCheck.provider(ILockUserModule_ProvideKeyListUpdateRequiredLiveDataFactory.create(iLockUserModuleParam));
    this.provideILockGettingKeyLiveDataProvider = DoubleCheck.provider(ILockUserModule_ProvideILockGettingKeyLiveDataFactory.create(iLockUserModuleParam));
  }

  // Delegates to a private method that returns the instance; that return value is ignored here.
  @Override
  public void inject(ILockUserApplication app) {
    injectILockUserApplication(app);
  }

  @Override
  public void inject(ILockUserService service) {
    injectILockUserService(service);
  }

  @Override
  public void inject(ILockUserActivity activity) {
    injectILockUserActivity(activity);
  }

  @Override
  public void inject(ILockUserPresenter presenter) {
    injectILockUserPresenter(presenter);
  }

  @Override
  public void inject(ScannerFragment fragment) {
    injectScannerFragment(fragment);
  }

  @Override
  public void inject(ScannerPresenter presenter) {
    injectScannerPresenter(presenter);
  }

  // Scanner list view holder. It and the key list view holder receive the same cached user icon
  // set plus the core context.
  @Override
  public void inject(ScannerItem.ViewHolder viewHolder) {
    injectViewHolder(viewHolder);
  }

  @Override
  public void inject(KeyListFragment fragment) {
    injectKeyListFragment(fragment);
  }

  @Override
  public void inject(KeyListPresenter presenter) {
    injectKeyListPresenter(presenter);
  }

  @Override
  public void inject(SettingsFragment fragment) {
    injectSettingsFragment(fragment);
  }

  @Override
  public void inject(SettingsPresenter presenter) {
    injectSettingsPresenter(presenter);
  }

  @Override
  public void inject(EditKeyFragment fragment) {
  }

  @Override
  public void inject(EditKeyPresenter presenter) {
    injectEditKeyPresenter(presenter);
  }

  @Override
  public void inject(KeyListItem.ViewHolder viewHolder) {
    injectViewHolder2(viewHolder);
  }

  @Override
  public void inject(OpenDoorProcess openDoorProcess) {
  }

  @Override
  public void inject(AddKeyFragment fragment) {
    injectAddKeyFragment(fragment);
  }

  @Override
  public void inject(AddKeyPresenter presenter) {
    injectAddKeyPresenter(presenter);
  }

  @Override
  public void inject(AddKeyAutoFragment fragment) {
    injectAddKeyAutoFragment(fragment);
  }

  @Override
  public void inject(AddKeyAutoPresenter presenter) {
    injectAddKeyAutoPresenter(presenter);
  }

  // Injects only the master device manager, fetched directly from the core component.
  // checkNotNullFromComponent throws NullPointerException if that method returns null.
  private ILockUserApplication injectILockUserApplication(ILockUserApplication instance) {
    ILockUserApplication_MembersInjector.injectMasterDeviceManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideMasterDeviceManager()));
    return instance;
  }

  // Mixes direct core lookups with cached module bindings. Values from the core component are
  // whatever it returns now. The scanner, database, door process, notification manager,
  // notification live data, background preference, user icons and key list change data are the
  // component-wide instances also given to screens and presenters.
  private ILockUserService injectILockUserService(ILockUserService instance) {
    ILockUserService_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    ILockUserService_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideContext()));
    // This get() may be the first request. In that case it builds the scanner and, through it, the
    // scanner view model and the background-work preference.
    ILockUserService_MembersInjector.injectScanner(instance, provideScannerProvider.get());
    ILockUserService_MembersInjector.injectScannerRequirements(instance, Preconditions.checkNotNullFromComponent(coreComponent.providesBLEScannerRequirements()));
    ILockUserService_MembersInjector.injectSystemUtils(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideSystemUtils()));
    ILockUserService_MembersInjector.injectDatabase(instance, provideDatabaseProvider.get());
    // The same OpenDoorProcess object the presenters receive, so any state it holds is shared
    // between the service and the UI classes.
    ILockUserService_MembersInjector.injectDoorSequence(instance, provideOpenDoorSequenceProvider.get());
    ILockUserService_MembersInjector.injectNotifications(instance, provideNotificationManagerProvider.get());
    ILockUserService_MembersInjector.injectNotificationLiveData(instance, provideServiceNotificationLiveDataProvider.get());
    ILockUserService_MembersInjector.injectWorkInBackgroundLiveDataPreference(instance, provideWorkInBackgroundLiveDataPreferenceProvider.get());
    ILockUserService_MembersInjector.injectUsericons(instance, provideUserIconsProvider.get());
    ILockUserService_MembersInjector.injectKeyListChangedLiveData(instance, provideKeyListChangedLiveDataProvider.get());
    return instance;
  }

  // The activity gets the user icons, the user doc dialog manager, and three preference or live
  // data objects that are each cached once per component.
  private ILockUserActivity injectILockUserActivity(ILockUserActivity instance) {
    ILockUserActivity_MembersInjector.injectIcons(instance, provideUserIconsProvider.get());
    ILockUserActivity_MembersInjector.injectWorkInBgPreference(instance, provideWorkInBackgroundLiveDataPreferenceProvider.get());
    ILockUserActivity_MembersInjector.injectFeaturePermissionControllerRegistry(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideFeaturePermissionControllerRegistry()));
    ILockUserActivity_MembersInjector.injectPrivacyPolicyPreference(instance, providePrivacyPolicyPreferenceProvider.get());
    // The user variant of the doc web dialog manager, built with user icons. The scanner and
    // settings fragments get the common variant instead.
    ILockUserActivity_MembersInjector.injectWebDialogManager(instance, provideUserDocWebDialogManagerProvider.get());
    ILockUserActivity_MembersInjector.injectScreenOrientationLiveDataPreference(instance, provideScreenOrientationLiveDataPreferenceProvider.get());
    ILockUserActivity_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    ILockUserActivity_MembersInjector.injectRequestedFileLiveData(instance, provideRequestedFileLiveDataProvider.get());
    // The same instance held inside the Scanner binding, because both come from the one memoized
    // provider.
    ILockUserActivity_MembersInjector.injectScannerViewModel(instance, provideScannerViewModelProvider.get());
    return instance;
  }

  // SystemUtils and URIUtils are wrapped in DoubleCheck.lazy. Each presenter gets its own Lazy,
  // which asks the core component once on its first get() and returns that value afterwards.
  private ILockUserPresenter injectILockUserPresenter(ILockUserPresenter instance) {
    ILockUserPresenter_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    ILockUserPresenter_MembersInjector.injectSystemUtils(instance, DoubleCheck.lazy(provideSystemUtilsProvider));
    ILockUserPresenter_MembersInjector.injectUriUtils(instance, DoubleCheck.lazy(provideURIUtilsProvider));
    ILockUserPresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideContext()));
    return instance;
  }

  // Gets the common doc web dialog manager and both icon sets: ILockCommonIcons from the core
  // component and UserIcons from the module binding.
  private ScannerFragment injectScannerFragment(ScannerFragment instance) {
    ScannerFragment_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    ScannerFragment_MembersInjector.injectIcons(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideILockCommonIcons()));
    ScannerFragment_MembersInjector.injectUserIcons(instance, provideUserIconsProvider.get());
    ScannerFragment_MembersInjector.injectBleStatusHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideBleStatusToLocalizedStringHelper()));
    ScannerFragment_MembersInjector.injectDocWebDialogManager(instance, provideDocWebDialogManagerProvider.get());
    ScannerFragment_MembersInjector.injectScannerNotificationsLiveDataPreference(instance, provideScannerNotificationsLiveDataPreferenceProvider.get());
    return instance;
  }

  // Fourteen values. The database, door process and four preferences are shared component
  // instances, and the other eight come from the core component at call time.
  private ScannerPresenter injectScannerPresenter(ScannerPresenter instance) {
    ScannerPresenter_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    ScannerPresenter_MembersInjector.injectScannerRequirementsLiveData(instance, Preconditions.checkNotNullFromComponent(coreComponent.providesBLEScannerRequirements()));
    ScannerPresenter_MembersInjector.injectILockConnectionLiveData(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideILockConnectionLiveData()));
    ScannerPresenter_MembersInjector.injectSystemUtils(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideSystemUtils()));
    ScannerPresenter_MembersInjector.injectIcons(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideILockCommonIcons()));
    // This get() may trigger the database's first construction if no earlier injection needed it.
    ScannerPresenter_MembersInjector.injectDatabase(instance, provideDatabaseProvider.get());
    ScannerPresenter_MembersInjector.injectDoorSequence(instance, provideOpenDoorSequenceProvider.get());
    ScannerPresenter_MembersInjector.injectMasterDeviceManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideMasterDeviceManager()));
    ScannerPresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideContext()));
    ScannerPresenter_MembersInjector.injectFeaturePermissionControllerRegistry(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideFeaturePermissionControllerRegistry()));
    ScannerPresenter_MembersInjector.injectWorkInBackgroundPreference(instance, provideWorkInBackgroundLiveDataPreferenceProvider.get());
    ScannerPresenter_MembersInjector.injectShowAboutDeviceLiveDataPreference(instance, provideShowAboutDeviceLiveDataPreferenceProvider.get());
    ScannerPresenter_MembersInjector.injectSignalStrengthSeekLiveDataPreference(instance, provideSignalStrengthSeekLiveDataPreferenceProvider.get());
    ScannerPresenter_MembersInjector.injectShowNotificationsLiveDataPreference(instance, provideScannerNotificationsLiveDataPreferenceProvider.get());
    return instance;
  }

  private ScannerItem.ViewHolder injectViewHolder(ScannerItem.ViewHolder instance) {
    ScannerItem_ViewHolder_MembersInjector.injectIcons(instance, provideUserIconsProvider.get());
    ScannerItem_ViewHolder_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideContext()));
    return instance;
  }

  // The key name filter preference is the only input unique to this fragment. The icons, logger
  // and status helper match those given to other screens.
  private KeyListFragment injectKeyListFragment(KeyListFragment instance) {
    KeyListFragment_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    KeyListFragment_MembersInjector.injectUsericons(instance, provideUserIconsProvider.get());
    KeyListFragment_MembersInjector.injectBleStatusHelper(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideBleStatusToLocalizedStringHelper()));
    KeyListFragment_MembersInjector.injectKeyFilterName(instance, provideKeyNameFilterOptionLiveDataProvider.get());
    return instance;
  }

  // Receives both KeyListUpdateRequiredLiveData and KeyListChangedLiveData. The edit and automatic
  // key presenters hold the first, and the service and edit presenter hold the second, so these
  // cached objects link those classes. RequestedFileLiveData is likewise the object
  // ILockUserActivity holds.
  private KeyListPresenter injectKeyListPresenter(KeyListPresenter instance) {
    KeyListPresenter_MembersInjector.injectDatabase(instance, provideDatabaseProvider.get());
    KeyListPresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideContext()));
    KeyListPresenter_MembersInjector.injectILockConnectionLiveData(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideILockConnectionLiveData()));
    KeyListPresenter_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    KeyListPresenter_MembersInjector.injectIcons(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideILockCommonIcons()));
    KeyListPresenter_MembersInjector.injectDoorSequence(instance, provideOpenDoorSequenceProvider.get());
    // Creates a new Lazy for each presenter, so URIUtils is requested from the core component only
    // if this presenter calls get() on it.
    KeyListPresenter_MembersInjector.injectUriUtils(instance, DoubleCheck.lazy(provideURIUtilsProvider));
    KeyListPresenter_MembersInjector.injectKeyListUpdateRequiredLiveData(instance, provideKeyListUpdateRequiredLiveDataProvider.get());
    KeyListPresenter_MembersInjector.injectRequestedFileLiveData(instance, provideRequestedFileLiveDataProvider.get());
    KeyListPresenter_MembersInjector.injectKeyListChangedLiveData(instance, provideKeyListChangedLiveDataProvider.get());
    return instance;
  }

  // Same common doc dialog manager and icon pair as the scanner fragment, plus the logger.
  private SettingsFragment injectSettingsFragment(SettingsFragment instance) {
    SettingsFragment_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    SettingsFragment_MembersInjector.injectIcons(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideILockCommonIcons()));
    SettingsFragment_MembersInjector.injectUsericons(instance, provideUserIconsProvider.get());
    SettingsFragment_MembersInjector.injectDocWebDialogManager(instance, provideDocWebDialogManagerProvider.get());
    return instance;
  }

  // Each of the five preferences is the cached instance also handed to other classes. For example,
  // the work-in-background preference also reaches the service, the activity, the scanner
  // presenter and the automatic key presenter.
  private SettingsPresenter injectSettingsPresenter(SettingsPresenter instance) {
    SettingsPresenter_MembersInjector.injectAutoConnectSignalStrengthLiveDataPreference(instance, provideAutoConnectSignalStrengthLiveDataPreferenceProvider.get());
    SettingsPresenter_MembersInjector.injectWorkInBackgroundLiveDataPreference(instance, provideWorkInBackgroundLiveDataPreferenceProvider.get());
    SettingsPresenter_MembersInjector.injectScreenOrientationLiveDataPreference(instance, provideScreenOrientationLiveDataPreferenceProvider.get());
    SettingsPresenter_MembersInjector.injectShowInfoAboutDeviceLiveDataPreference(instance, provideShowAboutDeviceLiveDataPreferenceProvider.get());
    SettingsPresenter_MembersInjector.injectSignalStrengthLiveDataPreference(instance, provideSignalStrengthSeekLiveDataPreferenceProvider.get());
    SettingsPresenter_MembersInjector.injectFeaturePermissionControllerRegistry(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideFeaturePermissionControllerRegistry()));
    return instance;
  }

  // Holds the same database, door process and KeyListUpdateRequiredLiveData objects as
  // KeyListPresenter, and its URIUtils is again a separate Lazy.
  private EditKeyPresenter injectEditKeyPresenter(EditKeyPresenter instance) {
    EditKeyPresenter_MembersInjector.injectDatabase(instance, provideDatabaseProvider.get());
    EditKeyPresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideContext()));
    EditKeyPresenter_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    EditKeyPresenter_MembersInjector.injectKeyListUpdateRequiredLiveData(instance, provideKeyListUpdateRequiredLiveDataProvider.get());
    EditKeyPresenter_MembersInjector.injectUriUtils(instance, DoubleCheck.lazy(provideURIUtilsProvider));
    EditKeyPresenter_MembersInjector.injectDoorSequence(instance, provideOpenDoorSequenceProvider.get());
    EditKeyPresenter_MembersInjector.injectKeyListChangedLiveData(instance, provideKeyListChangedLiveDataProvider.get());
    return instance;
  }

  // Same two values as the scanner item view holder, applied through KeyListItem's own members
  // injector.
  private KeyListItem.ViewHolder injectViewHolder2(KeyListItem.ViewHolder instance) {
    KeyListItem_ViewHolder_MembersInjector.injectIcons(instance, provideUserIconsProvider.get());
    KeyListItem_ViewHolder_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideContext()));
    return instance;
  }

  // Only icons and logger; this fragment and the automatic variant receive identical values.
  private AddKeyFragment injectAddKeyFragment(AddKeyFragment instance) {
    AddKeyFragment_MembersInjector.injectIcons(instance, provideUserIconsProvider.get());
    AddKeyFragment_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    return instance;
  }

  // The connection data, device manager, logger and signal strength preference injected here are
  // also given to the automatic presenter below, which receives ten more values.
  private AddKeyPresenter injectAddKeyPresenter(AddKeyPresenter instance) {
    AddKeyPresenter_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    AddKeyPresenter_MembersInjector.injectILockConnectionLiveData(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideILockConnectionLiveData()));
    AddKeyPresenter_MembersInjector.injectMasterDeviceManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideMasterDeviceManager()));
    AddKeyPresenter_MembersInjector.injectSignalStrengthSeekLiveDataPreference(instance, provideSignalStrengthSeekLiveDataPreferenceProvider.get());
    return instance;
  }

  private AddKeyAutoFragment injectAddKeyAutoFragment(AddKeyAutoFragment instance) {
    AddKeyAutoFragment_MembersInjector.injectIcons(instance, provideUserIconsProvider.get());
    AddKeyAutoFragment_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    return instance;
  }

  // The only injection target that receives the job manager, the core injector or
  // ILockGettingKeyLiveData. It also shares the database, door process and list update data with
  // the other presenters.
  private AddKeyAutoPresenter injectAddKeyAutoPresenter(AddKeyAutoPresenter instance) {
    AddKeyAutoPresenter_MembersInjector.injectL(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideLogger()));
    AddKeyAutoPresenter_MembersInjector.injectILockConnectionLiveData(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideILockConnectionLiveData()));
    AddKeyAutoPresenter_MembersInjector.injectMasterDeviceManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideMasterDeviceManager()));
    AddKeyAutoPresenter_MembersInjector.injectSignalStrengthSeekLiveDataPreference(instance, provideSignalStrengthSeekLiveDataPreferenceProvider.get());
    AddKeyAutoPresenter_MembersInjector.injectScannerRequirementsLiveData(instance, Preconditions.checkNotNullFromComponent(coreComponent.providesBLEScannerRequirements()));
    AddKeyAutoPresenter_MembersInjector.injectFeaturePermissionControllerRegistry(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideFeaturePermissionControllerRegistry()));
    AddKeyAutoPresenter_MembersInjector.injectWorkInBackgroundPreference(instance, provideWorkInBackgroundLiveDataPreferenceProvider.get());
    AddKeyAutoPresenter_MembersInjector.injectDoorSequence(instance, provideOpenDoorSequenceProvider.get());
    AddKeyAutoPresenter_MembersInjector.injectContext(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideContext()));
    AddKeyAutoPresenter_MembersInjector.injectILockGettingKeyLiveData(instance, provideILockGettingKeyLiveDataProvider.get());
    // JobManager and CoreModule.Injector are taken from the core component at this call. The door
    // process received above was built from the same core methods through the adapter providers.
    AddKeyAutoPresenter_MembersInjector.injectJobManager(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideJobManager()));
    AddKeyAutoPresenter_MembersInjector.injectInjector(instance, Preconditions.checkNotNullFromComponent(coreComponent.provideInjector()));
    AddKeyAutoPresenter_MembersInjector.injectDatabase(instance, provideDatabaseProvider.get());
    AddKeyAutoPresenter_MembersInjector.injectKeyListUpdateRequiredLiveData(instance, provideKeyListUpdateRequiredLiveDataProvider.get());
    return instance;
  }

  // Each adapter class below wraps one CoreComponent provision method as a Provider so module
  // factories can depend on it. They cache nothing, so every get() calls the core component again
  // and throws NullPointerException through checkNotNullFromComponent if it returns null.
  private static final class BleScannerRequirementsProvider implements Provider<IBLERequirementsLiveData> {
    private final CoreComponent coreComponent;

    BleScannerRequirementsProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public IBLERequirementsLiveData get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.providesBLEScannerRequirements());
    }
  }

  private static final class MasterDeviceManagerProvider implements Provider<MasterBleDeviceManager> {
    private final CoreComponent coreComponent;

    MasterDeviceManagerProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public MasterBleDeviceManager get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.provideMasterDeviceManager());
    }
  }

  private static final class BleScannerSettingsFactoryProvider implements Provider<BleScannerSettingsFactory> {
    private final CoreComponent coreComponent;

    BleScannerSettingsFactoryProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public BleScannerSettingsFactory get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.provideBleScannerSettingsFactory());
    }
  }

  private static final class BleFiltersProvider implements Provider<List<BleScanFilter>> {
    private final CoreComponent coreComponent;

    BleFiltersProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public List<BleScanFilter> get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.providesBleFilters());
    }
  }

  private static final class LoggerProvider implements Provider<ILogger> {
    private final CoreComponent coreComponent;

    LoggerProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public ILogger get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.provideLogger());
    }
  }

  private static final class ILockConnectionLiveDataProvider implements Provider<ILockConnectionLiveData> {
    private final CoreComponent coreComponent;

    ILockConnectionLiveDataProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public ILockConnectionLiveData get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.provideILockConnectionLiveData());
    }
  }

  // Context reaches the module bindings only through this adapter; the injection methods call
  // provideContext() directly.
  private static final class ContextProvider implements Provider<Context> {
    private final CoreComponent coreComponent;

    ContextProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public Context get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.provideContext());
    }
  }

  // Passed only to the door process binding. AddKeyAutoPresenter gets the injector straight from
  // the core component instead.
  private static final class InjectorProvider implements Provider<CoreModule.Injector> {
    private final CoreComponent coreComponent;

    InjectorProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public CoreModule.Injector get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.provideInjector());
    }
  }

  // Like the injector adapter, used only by the door process binding.
  private static final class JobManagerProvider implements Provider<JobManager> {
    private final CoreComponent coreComponent;

    JobManagerProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public JobManager get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.provideJobManager());
    }
  }

  // Read only through the DoubleCheck.lazy in ILockUserPresenter. Other injection methods call
  // provideSystemUtils() directly.
  private static final class SystemUtilsProvider implements Provider<SystemUtils> {
    private final CoreComponent coreComponent;

    SystemUtilsProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public SystemUtils get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.provideSystemUtils());
    }
  }

  // Feeds the per-presenter DoubleCheck.lazy wrappers, so the core component is asked for URIUtils
  // only when a presenter first uses it.
  private static final class UriUtilsProvider implements Provider<URIUtils> {
    private final CoreComponent coreComponent;

    UriUtilsProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public URIUtils get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.provideURIUtils());
    }
  }

  // Only the common doc web dialog manager binding takes this adapter. Fragments and presenters
  // get their icons straight from the core component.
  private static final class ILockCommonIconsProvider implements Provider<ILockCommonIcons> {
    private final CoreComponent coreComponent;

    ILockCommonIconsProvider(CoreComponent coreComponent) {
      this.coreComponent = coreComponent;
    }

    @Override
    public ILockCommonIcons get() {
      return Preconditions.checkNotNullFromComponent(coreComponent.provideILockCommonIcons());
    }
  }

  // Collects the two inputs for the component and can only be obtained from
  // DaggerILockUserComponent.builder().
  public static final class Builder {
    private ILockUserModule iLockUserModule;

    private CoreComponent coreComponent;

    private Builder() {
    }

    /**
     * Optional, but a null argument is rejected right away with NullPointerException instead of at
     * build().
     */
    public Builder iLockUserModule(ILockUserModule iLockUserModule) {
      this.iLockUserModule = Preconditions.checkNotNull(iLockUserModule);
      return this;
    }

    /**
     * Required. A null argument throws immediately, and never calling this makes build() throw.
     */
    public Builder coreComponent(CoreComponent coreComponent) {
      this.coreComponent = Preconditions.checkNotNull(coreComponent);
      return this;
    }

    /**
     * Can be called more than once. Each call creates a new component with its own cached bindings
     * but reuses the module object already set or defaulted.
     */
    public ILockUserComponent build() {
      // A missing module is replaced with a default ILockUserModule, so callers only have to
      // supply the core component.
      if (iLockUserModule == null) {
        this.iLockUserModule = new ILockUserModule();
      }
      // Throws IllegalStateException naming CoreComponent when coreComponent(...) was never
      // called.
      Preconditions.checkBuilderRequirement(coreComponent, CoreComponent.class);
      return new DaggerILockUserComponent(iLockUserModule, coreComponent);
    }
  }
}
