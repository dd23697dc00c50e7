/*
 * Keeps permission states as LiveData that callers set through the apply methods and observe
 * through the provide methods. Coarse and fine location feed one MediatorLiveData, and Bluetooth
 * scan and connect feed another. Each merged flag is true only when both of its inputs are.
 * Background location and background work start as granted on platforms older than Q and P
 * respectively. Every other flag starts as false. The apply methods write LiveData.value, so they
 * must run on the main thread.
 */
package ru.sylarix.ilock.util.permissions

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

class PermissionsViewModel {


    private val coarseLocationPermission =  MutableLiveData(false)

    fun applyCoarseLocationPermissionValue(coarseLocation: Boolean): PermissionsViewModel {
        // Returning this lets calls chain, as in
        // applyCoarseLocationPermissionValue(true).applyFineLocationPermissionValue(true).
        coarseLocationPermission.value = coarseLocation
        return this
    }

    private val fineLocationPermission = MutableLiveData(false)

    fun applyFineLocationPermissionValue(fineLocation: Boolean): PermissionsViewModel {
        fineLocationPermission.value = fineLocation
        return this
    }


    // Granted only when both coarse and fine location are granted
    private val locationPermission = MediatorLiveData<Boolean>().apply {
        value = false
        addSource(coarseLocationPermission) {
            // Each source pairs its new value with the other's current value. Setting coarse to
            // true while fine is false yields false, and a later fine true through the second
            // source yields true. The mediator listens to its sources only while it has an active
            // observer.
            value = it && (fineLocationPermission.value ?: false)
        }
        addSource(fineLocationPermission) {
            value = it && (coarseLocationPermission.value ?: false)
        }
    }

    fun provideLocationPermission() : LiveData<Boolean> = locationPermission




    /**
     * Below Android 10 there is no separate background location permission, so this flag starts as
     * granted there.
     */
    private val backgroundLocation = MutableLiveData(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)

    fun applyBackgroundLocationPermissionValue(backgroundLocation: Boolean): PermissionsViewModel {
        this.backgroundLocation.value = backgroundLocation
        return this
    }

    fun provideBackgroundLocation() : LiveData<Boolean> = backgroundLocation


    private val workInBackgroundPermission =
        MutableLiveData(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)

    fun applyWorkInBackgroundPermissionValue(bgWorkIsEnabled: Boolean): PermissionsViewModel {
        workInBackgroundPermission.value = bgWorkIsEnabled
        return this
    }

    fun provideWorkInBackgroundPermission() : LiveData<Boolean> = workInBackgroundPermission



    private val bluetoothScannerAPI31 = MutableLiveData(false)

    /**
     * Unlike the location and background setters, this returns Unit and cannot be chained.
     */
    fun applyBluetoothScannerAPI31PermissionValue(scannerGranted: Boolean) {
        bluetoothScannerAPI31.value = scannerGranted
    }

    fun provideBluetoothScannerAPI31() : LiveData<Boolean> = bluetoothScannerAPI31


    private val bluetoothConnectionAPI31 = MutableLiveData(false)

    fun applyBluetoothConnectionAPI31PermissionValue(connectionGranted: Boolean) {
        bluetoothConnectionAPI31.value = connectionGranted
    }

    fun provideBluetoothConnectionAPI31() : LiveData<Boolean> = bluetoothConnectionAPI31

    // Granted only when both Bluetooth scan and connect are granted
    private val bluetoothAPI31Permission = MediatorLiveData<Boolean>().apply {
        value = false
        addSource(bluetoothScannerAPI31) {
            value = it && (bluetoothConnectionAPI31.value ?: false)
        }
        addSource(bluetoothConnectionAPI31) {
            value = it && (bluetoothScannerAPI31.value ?: false)
        }
    }

    fun provideBluetoothAPI31Permission() : LiveData<Boolean> = bluetoothAPI31Permission

}
