/*
 * Coordinates BLE scanning and lock connections by routing requests through two RxJava subjects,
 * so bursts are thinned out before they reach the scanner or BLEMasterManager. Connection requests
 * stop any running scan and then connect on the main thread. Scan requests are collapsed, checked
 * against the scanner's current state, and dispatched as a start, a restart or a stop. Scan state
 * is split between the scanner's StateFlow and lastScanMode, which holds the mode of the scan
 * started last and goes back to 0 on every stop. A requirements observer stops the scan whenever
 * the requirements are no longer met.
 */
package ru.sylarix.ilock.device.blemanager

import android.content.Context
import android.os.Build

import androidx.lifecycle.Observer

import io.reactivex.BackpressureStrategy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subscribers.DisposableSubscriber

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import javax.inject.Inject

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.StateFlow

import net.talsaren.kab.model.ScanResult
import net.talsaren.kab.model.ScannerState
import net.talsaren.kab.scanner.BleScanFilter
import net.talsaren.kab.scanner.IBleScanner

import ru.sylarix.ilock.device.blemanager.scan.BleScanRequest
import ru.sylarix.ilock.device.blemanager.scan.BleScanSettings
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData
import ru.sylarix.ilock.device.ilock.BLE_DEVICE
import ru.sylarix.ilock.device.ilock.Device
import ru.sylarix.ilock.device.ilock.ILock
import ru.sylarix.ilock.module.CoreModule
import ru.sylarix.ilock.util.log.ILogger

class MasterBleDeviceManager(
    private val context: Context,
    private val bleScanner: IBleScanner,
    bleScannerRequirements: IBLERequirementsLiveData,
    private val logger: ILogger,
    injector: CoreModule.Injector
) {
    private val bleMasterManager = BLEMasterManager(injector)

    data class ConnectionRequest(
        val device: Device,
        val connectionType: ILock.ConnectionType
    )

    private val connectionSubject = PublishSubject.create<ConnectionRequest>()

    /**
     * Only the first request in each 300 ms window is delivered; later ones inside the window are
     * dropped, not queued, so a quick second connect call is lost.
     */
    private val connectionDisposable = connectionSubject
        .throttleFirst(300L, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(AndroidSchedulers.mainThread())
        .subscribeWith(object : DisposableObserver<ConnectionRequest>() {
            override fun onNext(t: ConnectionRequest) {
                // stopScan sleeps 100 ms on the main thread here, so connectDevice starts only
                // after that pause.
                stopScan()
                bleMasterManager.connectDevice(t.device, t.connectionType)
            }

            override fun onError(e: Throwable) {
                logger.e("MasterDeviceManager ble disposable error", e)
            }

            override fun onComplete() {}
        })

    private val scannerSubject = PublishSubject.create<BleScanRequest>()

    /**
     * Holds the scanMode passed to the last startScan, or 0 after a stop; a Start arriving while
     * scanning is compared against it to choose between a restart and a skip.
     */
    private val lastScanMode = AtomicInteger(0)

    /**
     * Requests arriving within 5010 ms collapse to the latest one. distinctUntilChanged then drops
     * a request equal to the one delivered just before it while the scanner runs, so repeating a
     * request has no effect then; once the scan was stopped outside this path (requirements lost,
     * a connection, a force stop) the repeated request passes and starts it again.
     */
    private val scannerDisposable = scannerSubject
        .throttleLatest(5010L, TimeUnit.MILLISECONDS)
        .toFlowable(BackpressureStrategy.LATEST)
        .distinctUntilChanged { previous, next -> previous == next && isScanning().isScanning() }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribeOn(Schedulers.io())
        .subscribeWith(object : DisposableSubscriber<BleScanRequest>() {
            override fun onNext(t: BleScanRequest) {
                // For example, with a scan running in mode 2, Start with mode 2 is skipped, while
                // Start with mode 1 stops the scan and starts it again with mode 1. When nothing
                // is running, Start just starts the scan.
                when {
                    t is BleScanRequest.Start -> {
                        if (isScanning().isScanning()) {
                            if (lastScanMode.get() != t.scanMode) {
                                restartScanner(
                                    t.scanFilters,
                                    t.scanSettings,
                                    t.minRssiToEmmit,
                                    t.scanMode
                                )
                                logger.e("Scanner restarted : ${t.scanMode}")
                            } else
                                logger.w("Scanner request skipped")
                        } else {
                            startScan(t.scanFilters, t.scanSettings, t.minRssiToEmmit, t.scanMode)
                            logger.i("Scanner started, mode is ${t.scanMode}")
                        }
                    }
                    // Force restarts whatever the current state and mode are; when nothing is
                    // running, the stop inside restartScanner is a no-op and the scan simply
                    // starts.
                    t is BleScanRequest.Force -> {
                        restartScanner(t.scanFilters, t.scanSettings, t.minRssiToEmmit, t.scanMode)
                        logger.i("Scanner restarted, mode is ${t.scanMode}")

                    }
                    t == BleScanRequest.Stop -> {
                        stopScan()
                        logger.i("Scanner stopped")
                    }
                }
            }

            override fun onError(e: Throwable) {
                logger.e("Failed to perform scanner request", e)
            }

            override fun onComplete() {}
        })

    init {
        // Reacts only when the requirements are unmet; regaining them never restarts a scan, so a
        // new Start request is needed.
        bleScannerRequirements.observeForever(object : Observer<IBLERequirementsLiveData.Model> {
            override fun onChanged(model: IBLERequirementsLiveData.Model) {
                if (!model.scannerRequirementsAreMet()) {
                    stopScan()
                }
            }
        })
        logger.setTag("MDM")
    }

    @Inject
    lateinit var scanFilters: List<BleScanFilter>

    @Synchronized
    fun connectILock(
        deviceAddress: String,
        connectionType: ILock.ConnectionType
    ) {
        // Resets the scanner's ignore list on every connect request, so addresses added through
        // ignoreAddress are reported again.
        clearIgnoredAddress()

        // canonicalName!! throws if the class has no canonical name.
        val device = Device("iLock", deviceAddress, ILock::class.java.canonicalName!!, BLE_DEVICE)
        val request = ConnectionRequest(device, connectionType)
        // Delivery is asynchronous, and a request within 300 ms of the previous one is discarded.
        connectionSubject.onNext(request)
    }

    @Synchronized
    fun disconnectILock() {
        bleMasterManager.disconnectALL()
    }

    fun clearIgnoredAddress() {
        bleScanner.resetIgnoredAddresses()
    }

    fun ignoreAddress(address: String) {
        bleScanner.addIgnoredAddress(address)
    }

    /**
     * Each read opens a fresh subscription, so two reads give two independent channels that each
     * receive the results.
     */
    val scannerResultsChannel: ReceiveChannel<ScanResult>
        get() = bleScanner.getScanResultsChannel().openSubscription() // get new subscription on results

    /**
     * Returns the current ScannerState snapshot, not a Boolean; callers test it with its own
     * isScanning().
     */
    fun isScanning() = bleScanner.isScanning().value

    val scannerState: StateFlow<ScannerState>
        get() = bleScanner.isScanning()

    @Synchronized
    fun startScanRequest(request: BleScanRequest) {
        when {
            // Only logs; every request, Stop included, goes on to the throttled subject.
            request == BleScanRequest.Stop -> logger.i("Scanner stop request")
            request is BleScanRequest.Force -> logger.i("Scanner force request")
            request is BleScanRequest.Start -> logger.i("Scanner start request")
        }
        scannerSubject.onNext(request)
    }

    @Synchronized
    private fun startScan(
        scanFilters: List<BleScanFilter>,
        scanSettings: BleScanSettings?,
        minRssiToEmmit: Int,
        scanMode: Int
    ){
        // restartScanner passes this guard because it stops the scan first; a direct start while
        // already scanning leaves the mode unchanged.
        if(isScanning().isScanning()) {
            logger.e("Scanner already resumed")
            return
        }

        // Below Lollipop no settings are passed; on newer versions scanSettings must be non-null,
        // or the !! throws.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            bleScanner.startScan(context, scanFilters, null, minRssiToEmmit)
        else
            bleScanner.startScan(
                context,
                scanFilters,
                scanSettings!!.scanSetting,
                minRssiToEmmit
            )
        // Save last mode
        lastScanMode.set(scanMode)
    }

    @Synchronized
    private fun stopScan() {
        bleScanner.stopScan()
        // Resetting the mode to 0 means the next Start cannot match the old mode.
        lastScanMode.set(0)
        // Blocks the calling thread for 100 ms after each stop, which is the main thread when the
        // call comes from either subscriber.
        Thread.sleep(100L)
    }

    /**
     * After a forced stop, an identical Start gets past distinctUntilChanged, because the scanner
     * is no longer running.
     */
    fun forceStopScan() = stopScan()

    private fun restartScanner(
        scanFilters: List<BleScanFilter>,
        scanSettings: BleScanSettings?,
        minRssiToEmmit: Int,
        scanMode: Int
    ){
        stopScan()
        startScan(scanFilters, scanSettings, minRssiToEmmit, scanMode)
    }



    /**
     * Both this property and getBLEManager return the single instance created at construction.
     */
    val bleManager: BLEMasterManager
        get() = bleMasterManager

    fun getBLEManager(): BLEMasterManager {
        return bleMasterManager
    }

}
