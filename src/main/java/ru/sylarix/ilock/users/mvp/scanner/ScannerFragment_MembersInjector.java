/*
 * Sets six dependency fields on a ScannerFragment from Providers captured at construction.
 * injectMembers resolves each Provider in turn and passes the value to a static setter that
 * assigns one field. The setters are public and static, so a single field can also be set without
 * building the injector.
 */
package ru.sylarix.ilock.users.mvp.scanner;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.users.preference.ScannerNotificationsLiveDataPreference;
import ru.sylarix.ilock.users.util.UserIcons;
import ru.sylarix.ilock.util.BleStatusToLocalizedStringHelper;
import ru.sylarix.ilock.util.DocWebDialogManager;
import ru.sylarix.ilock.util.log.ILogger;
import ru.sylarix.ilock.view.ILockCommonIcons;

public final class ScannerFragment_MembersInjector implements MembersInjector<ScannerFragment> {
  private final Provider<ILogger> lProvider;

  /**
   * iconsProvider and userIconsProvider supply two different types, ILockCommonIcons and
   * UserIcons. Their values land in the fields icons and userIcons respectively, so the fragment
   * receives both.
   */
  private final Provider<ILockCommonIcons> iconsProvider;

  private final Provider<UserIcons> userIconsProvider;

  private final Provider<BleStatusToLocalizedStringHelper> bleStatusHelperProvider;

  private final Provider<DocWebDialogManager> docWebDialogManagerProvider;

  private final Provider<ScannerNotificationsLiveDataPreference>
      scannerNotificationsLiveDataPreferenceProvider;

  /**
   * Only stores the Providers; no dependency is resolved until injectMembers.
   */
  public ScannerFragment_MembersInjector(
      Provider<ILogger> lProvider,
      Provider<ILockCommonIcons> iconsProvider,
      Provider<UserIcons> userIconsProvider,
      Provider<BleStatusToLocalizedStringHelper> bleStatusHelperProvider,
      Provider<DocWebDialogManager> docWebDialogManagerProvider,
      Provider<ScannerNotificationsLiveDataPreference> scannerNotificationsLiveDataPreferenceProvider) {
    this.lProvider = lProvider;
    this.iconsProvider = iconsProvider;
    this.userIconsProvider = userIconsProvider;
    this.bleStatusHelperProvider = bleStatusHelperProvider;
    this.docWebDialogManagerProvider = docWebDialogManagerProvider;
    this.scannerNotificationsLiveDataPreferenceProvider = scannerNotificationsLiveDataPreferenceProvider;
  }

  public static MembersInjector<ScannerFragment> create(
      Provider<ILogger> lProvider,
      Provider<ILockCommonIcons> iconsProvider,
      Provider<UserIcons> userIconsProvider,
      Provider<BleStatusToLocalizedStringHelper> bleStatusHelperProvider,
      Provider<DocWebDialogManager> docWebDialogManagerProvider,
      Provider<ScannerNotificationsLiveDataPreference> scannerNotificationsLiveDataPreferenceProvider) {
    return new ScannerFragment_MembersInjector(lProvider, iconsProvider, userIconsProvider, bleStatusHelperProvider, docWebDialogManagerProvider, scannerNotificationsLiveDataPreferenceProvider);
  }

  /**
   * Runs in this order: logger, both icon sets, the BLE status helper, the dialog manager, then
   * the preference. If bleStatusHelperProvider.get throws, l, icons and userIcons are already set,
   * while docWebDialogManager and the preference keep their previous values.
   */
  @Override
  public void injectMembers(ScannerFragment instance) {
    injectL(instance, lProvider.get());
    injectIcons(instance, iconsProvider.get());
    injectUserIcons(instance, userIconsProvider.get());
    injectBleStatusHelper(instance, bleStatusHelperProvider.get());
    injectDocWebDialogManager(instance, docWebDialogManagerProvider.get());
    injectScannerNotificationsLiveDataPreference(instance, scannerNotificationsLiveDataPreferenceProvider.get());
  }

  public static void injectL(ScannerFragment instance, ILogger l) {
    instance.l = l;
  }

  public static void injectIcons(ScannerFragment instance, ILockCommonIcons icons) {
    instance.icons = icons;
  }

  public static void injectUserIcons(ScannerFragment instance, UserIcons userIcons) {
    instance.userIcons = userIcons;
  }

  public static void injectBleStatusHelper(ScannerFragment instance,
      BleStatusToLocalizedStringHelper bleStatusHelper) {
    instance.bleStatusHelper = bleStatusHelper;
  }

  public static void injectDocWebDialogManager(ScannerFragment instance,
      DocWebDialogManager docWebDialogManager) {
    instance.docWebDialogManager = docWebDialogManager;
  }

  /**
   * The setter writes the field by name rather than through a method. Renaming or making private
   * scannerNotificationsLiveDataPreference in ScannerFragment means changing this assignment too.
   */
  public static void injectScannerNotificationsLiveDataPreference(ScannerFragment instance,
      ScannerNotificationsLiveDataPreference scannerNotificationsLiveDataPreference) {
    instance.scannerNotificationsLiveDataPreference = scannerNotificationsLiveDataPreference;
  }
}
