/*
 * Members injector that fills the six dependency fields of a SettingsPresenter: five live-data
 * preference objects and a feature permission controller registry. A Provider for each dependency
 * is passed to the constructor or to create and kept in a final field. Calling injectMembers pulls
 * one value from each provider in declaration order and passes it to the matching static inject
 * method, which assigns it to the presenter's field. Nothing is checked for null, so a provider
 * that yields null leaves that field null. The static methods share no state and can be called one
 * by one.
 */
package ru.sylarix.ilock.users.mvp.settings;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.sylarix.ilock.users.preference.AutoConnectSignalStrengthLiveDataPreference;
import ru.sylarix.ilock.users.preference.ScreenOrientationLiveDataPreference;
import ru.sylarix.ilock.users.preference.ShowAboutDeviceLiveDataPreference;
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference;
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference;
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry;

public final class SettingsPresenter_MembersInjector implements
    MembersInjector<SettingsPresenter> {
  /**
   * Providers are kept rather than resolved values, so every injectMembers call asks them again
   * and each presenter instance gets whatever the provider returns at that moment.
   */
  private final Provider<AutoConnectSignalStrengthLiveDataPreference> autoConnectSignalStrengthLiveDataPreferenceProvider;

  private final Provider<WorkInBackgroundLiveDataPreference> workInBackgroundLiveDataPreferenceProvider;

  private final Provider<ScreenOrientationLiveDataPreference> screenOrientationLiveDataPreferenceProvider;

  /**
   * Named showInfoAboutDevice while the type is ShowAboutDeviceLiveDataPreference; the presenter
   * field uses the same name, and the two must match.
   */
  private final Provider<ShowAboutDeviceLiveDataPreference> showInfoAboutDeviceLiveDataPreferenceProvider;

  /**
   * Holds a SignalStrengthSeekLiveDataPreference, yet it is named without "Seek", like the
   * presenter field it fills.
   */
  private final Provider<SignalStrengthSeekLiveDataPreference> signalStrengthLiveDataPreferenceProvider;

  private final Provider<FeaturePermissionControllerRegistry> featurePermissionControllerRegistryProvider;

  /**
   * Stores the six providers in argument order; callers must pass them in exactly this order,
   * because several have similar names and nothing checks that they are not swapped.
   */
  public SettingsPresenter_MembersInjector(
      Provider<AutoConnectSignalStrengthLiveDataPreference> autoConnectSignalStrengthLiveDataPreferenceProvider,
      Provider<WorkInBackgroundLiveDataPreference> workInBackgroundLiveDataPreferenceProvider,
      Provider<ScreenOrientationLiveDataPreference> screenOrientationLiveDataPreferenceProvider,
      Provider<ShowAboutDeviceLiveDataPreference> showInfoAboutDeviceLiveDataPreferenceProvider,
      Provider<SignalStrengthSeekLiveDataPreference> signalStrengthLiveDataPreferenceProvider,
      Provider<FeaturePermissionControllerRegistry> featurePermissionControllerRegistryProvider) {
    this.autoConnectSignalStrengthLiveDataPreferenceProvider = autoConnectSignalStrengthLiveDataPreferenceProvider;
    this.workInBackgroundLiveDataPreferenceProvider = workInBackgroundLiveDataPreferenceProvider;
    this.screenOrientationLiveDataPreferenceProvider = screenOrientationLiveDataPreferenceProvider;
    this.showInfoAboutDeviceLiveDataPreferenceProvider = showInfoAboutDeviceLiveDataPreferenceProvider;
    this.signalStrengthLiveDataPreferenceProvider = signalStrengthLiveDataPreferenceProvider;
    this.featurePermissionControllerRegistryProvider = featurePermissionControllerRegistryProvider;
  }

  /**
   * Static factory that only forwards to the constructor, so it takes the same six providers in
   * the same order.
   */
  public static MembersInjector<SettingsPresenter> create(
      Provider<AutoConnectSignalStrengthLiveDataPreference> autoConnectSignalStrengthLiveDataPreferenceProvider,
      Provider<WorkInBackgroundLiveDataPreference> workInBackgroundLiveDataPreferenceProvider,
      Provider<ScreenOrientationLiveDataPreference> screenOrientationLiveDataPreferenceProvider,
      Provider<ShowAboutDeviceLiveDataPreference> showInfoAboutDeviceLiveDataPreferenceProvider,
      Provider<SignalStrengthSeekLiveDataPreference> signalStrengthLiveDataPreferenceProvider,
      Provider<FeaturePermissionControllerRegistry> featurePermissionControllerRegistryProvider) {
    return new SettingsPresenter_MembersInjector(
        autoConnectSignalStrengthLiveDataPreferenceProvider,
        workInBackgroundLiveDataPreferenceProvider, screenOrientationLiveDataPreferenceProvider,
        showInfoAboutDeviceLiveDataPreferenceProvider, signalStrengthLiveDataPreferenceProvider,
        featurePermissionControllerRegistryProvider);
  }

  /**
   * Fills all six fields on the given presenter; a null instance makes the first inject method
   * throw a NullPointerException before any provider is asked for a second value.
   */
  @Override
  public void injectMembers(SettingsPresenter instance) {
    // The auto-connect signal strength preference is injected first; no step here depends on an
    // earlier one, so the order only decides which provider runs first.
    injectAutoConnectSignalStrengthLiveDataPreference(instance,
        autoConnectSignalStrengthLiveDataPreferenceProvider.get());
    injectWorkInBackgroundLiveDataPreference(instance,
        workInBackgroundLiveDataPreferenceProvider.get());
    injectScreenOrientationLiveDataPreference(instance,
        screenOrientationLiveDataPreferenceProvider.get());
    injectShowInfoAboutDeviceLiveDataPreference(instance,
        showInfoAboutDeviceLiveDataPreferenceProvider.get());
    injectSignalStrengthLiveDataPreference(instance,
        signalStrengthLiveDataPreferenceProvider.get());
    // The permission registry is set last, so during the earlier provider calls this presenter
    // field is still unset.
    injectFeaturePermissionControllerRegistry(instance,
        featurePermissionControllerRegistryProvider.get());
  }

  /**
   * Like the other inject methods, it writes the field directly, so the presenter's fields must
   * stay non-private and in this package.
   */
  public static void injectAutoConnectSignalStrengthLiveDataPreference(SettingsPresenter instance,
      AutoConnectSignalStrengthLiveDataPreference autoConnectSignalStrengthLiveDataPreference) {
    instance.autoConnectSignalStrengthLiveDataPreference = autoConnectSignalStrengthLiveDataPreference;
  }

  public static void injectWorkInBackgroundLiveDataPreference(SettingsPresenter instance,
      WorkInBackgroundLiveDataPreference workInBackgroundLiveDataPreference) {
    instance.workInBackgroundLiveDataPreference = workInBackgroundLiveDataPreference;
  }

  public static void injectScreenOrientationLiveDataPreference(SettingsPresenter instance,
      ScreenOrientationLiveDataPreference screenOrientationLiveDataPreference) {
    instance.screenOrientationLiveDataPreference = screenOrientationLiveDataPreference;
  }

  /**
   * The presenter field is named showInfoAboutDeviceLiveDataPreference, not after the type, so
   * renaming either side means changing it here too.
   */
  public static void injectShowInfoAboutDeviceLiveDataPreference(SettingsPresenter instance,
      ShowAboutDeviceLiveDataPreference showInfoAboutDeviceLiveDataPreference) {
    instance.showInfoAboutDeviceLiveDataPreference = showInfoAboutDeviceLiveDataPreference;
  }

  /**
   * Puts the seek-bar preference type into the field named signalStrengthLiveDataPreference.
   */
  public static void injectSignalStrengthLiveDataPreference(SettingsPresenter instance,
      SignalStrengthSeekLiveDataPreference signalStrengthLiveDataPreference) {
    instance.signalStrengthLiveDataPreference = signalStrengthLiveDataPreference;
  }

  /**
   * Can be called alone to replace only the registry on a presenter that was already injected.
   */
  public static void injectFeaturePermissionControllerRegistry(SettingsPresenter instance,
      FeaturePermissionControllerRegistry featurePermissionControllerRegistry) {
    instance.featurePermissionControllerRegistry = featurePermissionControllerRegistry;
  }
}
