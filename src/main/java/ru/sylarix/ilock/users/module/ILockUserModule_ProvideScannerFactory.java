/*
 * Supplies the Scanner that ILockUserModule builds from a ScannerViewModel, the work-in-background
 * preference, the connection LiveData and the BLE requirements LiveData. The constructor stores
 * the module and four providers. Each get() resolves all four and hands them to the static method,
 * which throws a NullPointerException if the module returns null. The static method can also be
 * called directly with values already in hand.
 */
package ru.sylarix.ilock.users.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData;
import ru.sylarix.ilock.ldata.ILockConnectionLiveData;
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference;
import ru.sylarix.ilock.users.util.Scanner;
import ru.sylarix.ilock.users.util.ScannerViewModel;

public final class ILockUserModule_ProvideScannerFactory implements Factory<Scanner> {
  private final ILockUserModule module;

  private final Provider<ScannerViewModel> scannerViewModelProvider;

  private final Provider<WorkInBackgroundLiveDataPreference> workInBackgroundLiveDataPreferenceProvider;

  private final Provider<ILockConnectionLiveData> connectionLiveDataProvider;

  /**
   * Its value goes to the module as the fourth argument, after the connection LiveData.
   */
  private final Provider<IBLERequirementsLiveData> scannerRequirementsProvider;

  public ILockUserModule_ProvideScannerFactory(ILockUserModule module,
      Provider<ScannerViewModel> scannerViewModelProvider,
      Provider<WorkInBackgroundLiveDataPreference> workInBackgroundLiveDataPreferenceProvider,
      Provider<ILockConnectionLiveData> connectionLiveDataProvider,
      Provider<IBLERequirementsLiveData> scannerRequirementsProvider) {
    this.module = module;
    this.scannerViewModelProvider = scannerViewModelProvider;
    this.workInBackgroundLiveDataPreferenceProvider = workInBackgroundLiveDataPreferenceProvider;
    this.connectionLiveDataProvider = connectionLiveDataProvider;
    this.scannerRequirementsProvider = scannerRequirementsProvider;
  }

  @Override
  public Scanner get() {
    // Providers are asked left to right, view model first, and an exception from one leaves the
    // rest unasked and skips the module call. Nothing is cached, so every get() repeats all four
    // lookups.
    return provideScanner(module, scannerViewModelProvider.get(), workInBackgroundLiveDataPreferenceProvider.get(), connectionLiveDataProvider.get(), scannerRequirementsProvider.get());
  }

  public static ILockUserModule_ProvideScannerFactory create(ILockUserModule module,
      Provider<ScannerViewModel> scannerViewModelProvider,
      Provider<WorkInBackgroundLiveDataPreference> workInBackgroundLiveDataPreferenceProvider,
      Provider<ILockConnectionLiveData> connectionLiveDataProvider,
      Provider<IBLERequirementsLiveData> scannerRequirementsProvider) {
    return new ILockUserModule_ProvideScannerFactory(module, scannerViewModelProvider, workInBackgroundLiveDataPreferenceProvider, connectionLiveDataProvider, scannerRequirementsProvider);
  }

  public static Scanner provideScanner(ILockUserModule instance,
      ScannerViewModel scannerViewModel,
      WorkInBackgroundLiveDataPreference workInBackgroundLiveDataPreference,
      ILockConnectionLiveData connectionLiveData,
      IBLERequirementsLiveData scannerRequirements) {
    // Parameter order must match the module method, and all values pass through unchanged.
    return Preconditions.checkNotNullFromProvides(instance.provideScanner(scannerViewModel, workInBackgroundLiveDataPreference, connectionLiveData, scannerRequirements));
  }
}
