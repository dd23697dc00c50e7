/*
 * Fills the nine dependency fields of an ILockUserActivity from Providers handed to the
 * constructor. The constructor and create only store those Providers, so nothing is resolved until
 * injectMembers runs. injectMembers calls each Provider's get once and passes the result to the
 * matching static inject method, which writes one field. Because these methods assign the fields
 * directly, the target fields must stay visible to this package. The public static setters can
 * also set a single field without building an injector.
 */
package ru.sylarix.ilock.users.mvp.main;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.users.model.RequestedFileLiveData;
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference;
import ru.sylarix.ilock.users.preference.ScreenOrientationLiveDataPreference;
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference;
import ru.sylarix.ilock.users.util.ScannerViewModel;
import ru.sylarix.ilock.users.util.UserDocWebDialogManager;
import ru.sylarix.ilock.users.util.UserIcons;
import ru.sylarix.ilock.util.log.ILogger;
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry;

/**
 * One instance can inject any number of activities, because it holds only the Providers and keeps
 * no per-activity state.
 */
public final class ILockUserActivity_MembersInjector implements MembersInjector<ILockUserActivity> {
  private final Provider<UserIcons> iconsProvider;

  private final Provider<WorkInBackgroundLiveDataPreference> workInBgPreferenceProvider;

  private final Provider<FeaturePermissionControllerRegistry>
      featurePermissionControllerRegistryProvider;

  private final Provider<PrivacyPolicyPreference> privacyPolicyPreferenceProvider;

  private final Provider<UserDocWebDialogManager> webDialogManagerProvider;

  private final Provider<ScreenOrientationLiveDataPreference>
      screenOrientationLiveDataPreferenceProvider;

  private final Provider<ILogger> lProvider;

  private final Provider<RequestedFileLiveData> requestedFileLiveDataProvider;

  private final Provider<ScannerViewModel> scannerViewModelProvider;

  /**
   * The Providers are stored as given, with no null check. A null Provider therefore shows up only
   * later, as a NullPointerException inside injectMembers.
   */
  public ILockUserActivity_MembersInjector(
      Provider<UserIcons> iconsProvider,
      Provider<WorkInBackgroundLiveDataPreference> workInBgPreferenceProvider,
      Provider<FeaturePermissionControllerRegistry> featurePermissionControllerRegistryProvider,
      Provider<PrivacyPolicyPreference> privacyPolicyPreferenceProvider,
      Provider<UserDocWebDialogManager> webDialogManagerProvider,
      Provider<ScreenOrientationLiveDataPreference> screenOrientationLiveDataPreferenceProvider,
      Provider<ILogger> lProvider,
      Provider<RequestedFileLiveData> requestedFileLiveDataProvider,
      Provider<ScannerViewModel> scannerViewModelProvider) {
    this.iconsProvider = iconsProvider;
    this.workInBgPreferenceProvider = workInBgPreferenceProvider;
    this.featurePermissionControllerRegistryProvider = featurePermissionControllerRegistryProvider;
    this.privacyPolicyPreferenceProvider = privacyPolicyPreferenceProvider;
    this.webDialogManagerProvider = webDialogManagerProvider;
    this.screenOrientationLiveDataPreferenceProvider = screenOrientationLiveDataPreferenceProvider;
    this.lProvider = lProvider;
    this.requestedFileLiveDataProvider = requestedFileLiveDataProvider;
    this.scannerViewModelProvider = scannerViewModelProvider;
  }

  /**
   * Static factory equivalent to the constructor, returning the interface type. Every parameter
   * has a distinct type, so swapping two arguments fails to compile rather than wiring the wrong
   * object.
   */
  public static MembersInjector<ILockUserActivity> create(
      Provider<UserIcons> iconsProvider,
      Provider<WorkInBackgroundLiveDataPreference> workInBgPreferenceProvider,
      Provider<FeaturePermissionControllerRegistry> featurePermissionControllerRegistryProvider,
      Provider<PrivacyPolicyPreference> privacyPolicyPreferenceProvider,
      Provider<UserDocWebDialogManager> webDialogManagerProvider,
      Provider<ScreenOrientationLiveDataPreference> screenOrientationLiveDataPreferenceProvider,
      Provider<ILogger> lProvider,
      Provider<RequestedFileLiveData> requestedFileLiveDataProvider,
      Provider<ScannerViewModel> scannerViewModelProvider) {
    return new ILockUserActivity_MembersInjector(iconsProvider, workInBgPreferenceProvider, featurePermissionControllerRegistryProvider, privacyPolicyPreferenceProvider, webDialogManagerProvider, screenOrientationLiveDataPreferenceProvider, lProvider, requestedFileLiveDataProvider, scannerViewModelProvider);
  }

  /**
   * Fields are set one at a time in the order below, each get immediately followed by its
   * assignment. If, say, webDialogManagerProvider.get throws, the first four fields are already
   * set and the last five keep their earlier values. A null instance fails with
   * NullPointerException only after iconsProvider.get has run. Calling this twice on the same
   * activity resolves every Provider again and overwrites every field.
   */
  @Override
  public void injectMembers(ILockUserActivity instance) {
    injectIcons(instance, iconsProvider.get());
    injectWorkInBgPreference(instance, workInBgPreferenceProvider.get());
    injectFeaturePermissionControllerRegistry(instance, featurePermissionControllerRegistryProvider.get());
    injectPrivacyPolicyPreference(instance, privacyPolicyPreferenceProvider.get());
    injectWebDialogManager(instance, webDialogManagerProvider.get());
    injectScreenOrientationLiveDataPreference(instance, screenOrientationLiveDataPreferenceProvider.get());
    injectL(instance, lProvider.get());
    injectRequestedFileLiveData(instance, requestedFileLiveDataProvider.get());
    injectScannerViewModel(instance, scannerViewModelProvider.get());
  }

  /**
   * Each static setter here only assigns, so passing null leaves the field null; nothing in this
   * class checks it.
   */
  public static void injectIcons(ILockUserActivity instance, UserIcons icons) {
    instance.icons = icons;
  }

  public static void injectWorkInBgPreference(
      ILockUserActivity instance, WorkInBackgroundLiveDataPreference workInBgPreference) {
    instance.workInBgPreference = workInBgPreference;
  }

  public static void injectFeaturePermissionControllerRegistry(
      ILockUserActivity instance,
      FeaturePermissionControllerRegistry featurePermissionControllerRegistry) {
    instance.featurePermissionControllerRegistry = featurePermissionControllerRegistry;
  }

  public static void injectPrivacyPolicyPreference(
      ILockUserActivity instance, PrivacyPolicyPreference privacyPolicyPreference) {
    instance.privacyPolicyPreference = privacyPolicyPreference;
  }

  public static void injectWebDialogManager(
      ILockUserActivity instance, UserDocWebDialogManager webDialogManager) {
    instance.webDialogManager = webDialogManager;
  }

  public static void injectScreenOrientationLiveDataPreference(
      ILockUserActivity instance,
      ScreenOrientationLiveDataPreference screenOrientationLiveDataPreference) {
    instance.screenOrientationLiveDataPreference = screenOrientationLiveDataPreference;
  }

  public static void injectL(ILockUserActivity instance, ILogger l) {
    instance.l = l;
  }

  public static void injectRequestedFileLiveData(
      ILockUserActivity instance, RequestedFileLiveData requestedFileLiveData) {
    instance.requestedFileLiveData = requestedFileLiveData;
  }

  public static void injectScannerViewModel(ILockUserActivity instance,
      ScannerViewModel scannerViewModel) {
    // This is the last field injectMembers sets, so a failure in any earlier get leaves
    // scannerViewModel at its previous value.
    instance.scannerViewModel = scannerViewModel;
  }
}
