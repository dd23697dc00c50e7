/*
 * Supplies an IBLERequirementsLiveData by taking a BluetoothStateLiveData, a
 * LocationServicesStateLiveData and a Context from their providers and passing them to
 * CoreModule.provideBLEScannerRequirements. Both get and the static provideBLEScannerRequirements
 * end in the same module call and the same null check. Nothing is stored here, so every get
 * repeats the provider lookups and the module call.
 */
package ru.sylarix.ilock.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData;
import ru.sylarix.ilock.device.device.state.raw.BluetoothStateLiveData;
import ru.sylarix.ilock.device.device.state.raw.LocationServicesStateLiveData;

public final class CoreModule_ProvideBLEScannerRequirementsFactory implements Factory<IBLERequirementsLiveData> {
  private final CoreModule module;

  private final Provider<BluetoothStateLiveData> bluetoothStateLiveDataProvider;

  private final Provider<LocationServicesStateLiveData> locationServicesStateLiveDataProvider;

  private final Provider<Context> contextProvider;

  public CoreModule_ProvideBLEScannerRequirementsFactory(CoreModule module,
      Provider<BluetoothStateLiveData> bluetoothStateLiveDataProvider,
      Provider<LocationServicesStateLiveData> locationServicesStateLiveDataProvider,
      Provider<Context> contextProvider) {
    this.module = module;
    this.bluetoothStateLiveDataProvider = bluetoothStateLiveDataProvider;
    this.locationServicesStateLiveDataProvider = locationServicesStateLiveDataProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public IBLERequirementsLiveData get() {
    // The three providers are asked in argument order, Bluetooth state first and Context last,
    // before the module method runs. A provider that throws stops the call before the module is
    // reached.
    return provideBLEScannerRequirements(module, bluetoothStateLiveDataProvider.get(), locationServicesStateLiveDataProvider.get(), contextProvider.get());
  }

  public static CoreModule_ProvideBLEScannerRequirementsFactory create(CoreModule module,
      Provider<BluetoothStateLiveData> bluetoothStateLiveDataProvider,
      Provider<LocationServicesStateLiveData> locationServicesStateLiveDataProvider,
      Provider<Context> contextProvider) {
    return new CoreModule_ProvideBLEScannerRequirementsFactory(module, bluetoothStateLiveDataProvider, locationServicesStateLiveDataProvider, contextProvider);
  }

  public static IBLERequirementsLiveData provideBLEScannerRequirements(CoreModule module,
      BluetoothStateLiveData bluetoothStateLiveData,
      LocationServicesStateLiveData locationServicesStateLiveData, Context context) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so callers never receive a null requirements object.
    return Preconditions.checkNotNullFromProvides(module.provideBLEScannerRequirements(bluetoothStateLiveData, locationServicesStateLiveData, context));
  }
}
