/*
 * Drives one GATT connection from start to ready and gives typed reads and writes once the link is
 * up. connect launches setUp on scope. setUp calls connectGatt with the GattFacadeImpl as the
 * callback object. It then waits on that facade's linkWaiter for the link, and on request for each
 * step that only returns a status, publishing every stage into facade.deviceState. The facade
 * reports a later drop through onLinkLost. The ready and released flags are shared with callback
 * threads. release is one-way: it cancels scope and closes the facade.
 */
package net.talsaren.kab

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import net.talsaren.kab.model.ApplicationCharacteristic
import net.talsaren.kab.model.BleConnection
import net.talsaren.kab.model.BleConnectionState
import net.talsaren.kab.model.ServiceType
import net.talsaren.kab.model.TargetCharacteristic
import net.talsaren.kab.result.ReadResult
import net.talsaren.kab.result.WriteResult
import net.talsaren.kab.utility.ILogger

/**
 * One BLE peripheral the application talks to over GATT.
 *
 * [connect] runs the whole set-up in [scope]: up to [connectionAttempts] connection attempts of
 * [connectionTimeoutMS] each, bonding when [bondingEnabled], service discovery (all
 * [applicationCharacteristics] must be present), the preferred PHY, [desiredMTU], notifications of
 * every Notify characteristic when [autoSubscription], then [onReady]. Each stage is published on
 * gattFacade().deviceState; [deviceReady] is true from ConnectionReady until the link drops.
 * Reads and writes take the characteristic's id or its [TargetCharacteristic]; a null timeout
 * means [readTimeoutMS] / [writeTimeoutMS]. They never throw for a GATT failure, they return it.
 */
abstract class AbstractBleDevice(
    private val bondingEnabled: AtomicBoolean,
    private val rssiUpdatePeriodMS: Long?,
    private val desiredMTU: Int?,
    private val autoSubscription: Boolean,
    logger: ILogger?,
    private val onBleDeviceDisconnectedListener: OnBleDeviceDisconnected?,
    private val connectionTimeoutMS: Long,
    private val bondingTimeoutMS: Long,
    private val readTimeoutMS: Long,
    private val writeTimeoutMS: Long,
    private val mtuRequestTimeoutMS: Long,
    private val phyRequestTimeoutMS: Long,
    private val connectionAttempts: Int,
    private val autoConnect: Boolean
) {
    val l: ILogger? = logger

    /** Lives as long as the device: [release] cancels it. A failing coroutine is logged. */
    val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.IO +
            CoroutineExceptionHandler { _, e -> logger?.e("${bleDeviceName()} coroutine failed", e) }
    /**
     * Runs the set-up and the RSSI loop; with SupervisorJob a failing child does not cancel the
     * others.
     */
    val scope = CoroutineScope(coroutineContext)

    /** PHY asked for after service discovery (BluetoothDevice.PHY_LE_*_MASK). */
    abstract val desiredPhyLe: Int

    /** The characteristics the application uses; ids must be distinct. */
    abstract val applicationCharacteristics: List<ApplicationCharacteristic>

    /**
     * Passed to connectGatt as the callback, so every GATT callback for this device lands in the
     * facade.
     */
    private val facade = GattFacadeImpl(this, logger)
    /**
     * True only after every set-up stage and onReady have succeeded; cleared by onLinkLost and by
     * release.
     */
    private val ready = AtomicBoolean(false)
    /**
     * Makes release run only once and stops onLinkLost from calling the listener afterwards.
     */
    private val released = AtomicBoolean(false)
    private var bluetoothDevice: BluetoothDevice? = null
    @Volatile
    private var servicesSupported = false

    /** Last step of the set-up; false leaves the device not ready. */
    open suspend fun onReady(): Boolean = true

    abstract fun bleDeviceName(): String

    fun gattFacade(): GattFacade = facade

    fun deviceReady(): Boolean = ready.get()

    open fun notificationChannel(): BroadcastChannel<Pair<BluetoothGattCharacteristic, ByteArray>> = facade.notificationChannel

    internal fun address(): String = bluetoothDevice?.address ?: ""

    fun connect(device: BluetoothDevice, context: Context) {
        bluetoothDevice = device
        scope.launch {
            try {
                setUp(device, context)
            } catch (e: CancellationException) {
                // Cancellation from release is passed on, so a cancelled set-up ends without
                // publishing a failure.
                throw e
            } catch (e: Throwable) {
                l?.e("${facade.deviceTag()} connection failed", e)
                // Any other exception publishes UnknownState and drops the link.
                fail(BleConnectionState.UnknownState)
            }
        }
    }

    /** The system's view: is there a GATT link to this device. */
    fun isConnected(context: Context): Boolean {
        val device = bluetoothDevice ?: return false
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager ?: return false
        return manager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED
    }

    /** Asks for the link to go down; Disconnected and the listener follow when it has. */
    fun disconnect() {
        publish(BleConnectionState.Disconnecting)
        // gatt is lateinit; touching it before the first connectGatt would throw, hence the check.
        if (facade.hasGatt()) facade.gatt.disconnect()
    }

    /** Frees the device: cancels [scope], drops and closes the GATT link and the channels. */
    fun release() {
        // compareAndSet lets only the first caller through; later calls return at once.
        if (!released.compareAndSet(false, true)) return
        ready.set(false)
        // Stops the set-up and the RSSI loop before the facade closes the channel and shuts down
        // its worker.
        scope.cancel()
        facade.close()
    }

    internal fun onLinkLost() {
        ready.set(false)
        publish(BleConnectionState.Disconnected)
        if (facade.hasGatt()) facade.gatt.close()
        if (!released.get()) onBleDeviceDisconnectedListener?.onDeviceDisconnected(this)
    }

    open suspend fun read(target: Long, timeoutMS: Long?): ReadResult {
        // The id must name a characteristic with Read; otherwise ReadInitiateFailure with status 0
        // is returned and nothing is sent.
        val characteristic = applicationCharacteristics.firstOrNull { it.id == target && ServiceType.Read in it.serviceTypes }
            ?: return ReadResult.ReadInitiateFailure(0, IllegalArgumentException("No readable characteristic $target"))
        return readTarget(characteristic.asTarget(), timeoutMS)
    }

    open suspend fun read(target: TargetCharacteristic, timeoutMS: Long?): ReadResult = readTarget(target, timeoutMS)

    open suspend fun write(target: Long, bytes: ByteArray, timeoutMS: Long?): WriteResult {
        // Write and WriteNoResponse both qualify; the facade then picks the write type from the
        // characteristic's own properties.
        val characteristic = applicationCharacteristics.firstOrNull {
            it.id == target && (ServiceType.Write in it.serviceTypes || ServiceType.WriteNoResponse in it.serviceTypes)
        } ?: return WriteResult.WriteInitiateFailure(0, IllegalArgumentException("No writable characteristic $target"))
        return facade.write(characteristic.asTarget(), bytes, timeoutMS ?: writeTimeoutMS, TimeUnit.MILLISECONDS)
    }

    open suspend fun write(target: TargetCharacteristic, bytes: ByteArray, timeoutMS: Long?): WriteResult =
        facade.write(target, bytes, timeoutMS ?: writeTimeoutMS, TimeUnit.MILLISECONDS)

    private suspend fun readTarget(target: TargetCharacteristic, timeoutMS: Long?): ReadResult {
        // Null before the first connectGatt, or when the discovered services lack the target.
        val characteristic = facade.find(target)
            ?: return ReadResult.ReadInitiateFailure(0, IllegalArgumentException("No characteristic $target"))
        return facade.read(characteristic, timeoutMS ?: readTimeoutMS)
    }

    private fun publish(state: BleConnectionState) {
        // Each call replaces the whole value; the StateFlow keeps only the latest one, so a slow
        // collector can skip stages.
        facade.deviceState.value = BleConnection(address(), bleDeviceName(), state, servicesSupported)
    }

    /** Publishes [state] and drops the link. */
    private fun fail(state: BleConnectionState) {
        l?.e("${facade.deviceTag()} connection failed: $state")
        publish(state)
        // The STATE_DISCONNECTED callback that follows reaches onLinkLost, so Disconnected is
        // published after the failure state.
        if (facade.hasGatt()) facade.gatt.disconnect()
    }

    private suspend fun setUp(device: BluetoothDevice, context: Context) {
        publish(BleConnectionState.Started)
        // Each pass gets its own connectionTimeoutMS; e.g. 3 attempts of 10000 ms can take about
        // 30 s. With 0 attempts the loop never runs and Connected is published at once.
        for (attempt in 1..connectionAttempts) {
            publish(BleConnectionState.Connecting)
            val link = CompletableDeferred<Pair<Int, Int>>()
            // Set before connectGatt so the first state callback completes it rather than reaching
            // onLinkLost.
            facade.linkWaiter = link
            facade.gatt = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                device.connectGatt(context, autoConnect, facade, BluetoothDevice.TRANSPORT_LE)
            else
                device.connectGatt(context, autoConnect, facade)
            val result = withTimeoutOrNull(connectionTimeoutMS) { link.await() }
            facade.linkWaiter = null
            // Only GATT_SUCCESS together with STATE_CONNECTED ends the loop; a success status with
            // any other state is retried.
            if (result == Pair(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)) break
            l?.w("${facade.deviceTag()} connection attempt $attempt failed: $result")
            facade.gatt.close()
            // On the last attempt, a timeout (null result) becomes
            // ConnectionStateTimeout(NO_STATUS). A callback result becomes ConnectionStateError
            // with its status and state. No disconnect follows, since the GATT was just closed.
            if (attempt == connectionAttempts) {
                publish(
                    if (result == null) BleConnectionState.ConnectionStateTimeout(NO_STATUS)
                    else BleConnectionState.ConnectionStateError(result.first, result.second)
                )
                return
            }
        }
        publish(BleConnectionState.Connected)
        // The loop repeats until release cancels scope; each read waits for the facade mutex like
        // any other operation, and its result is not checked.
        rssiUpdatePeriodMS?.let { period ->
            scope.launch {
                while (true) {
                    facade.readRssi(readTimeoutMS)
                    delay(period)
                }
            }
        }

        if (bondingEnabled.get() && device.bondState != BluetoothDevice.BOND_BONDED) {
            // A bond already in progress counts as started; if createBond returns false, bonded is
            // false without any wait.
            val started = device.bondState == BluetoothDevice.BOND_BONDING || device.createBond()
            // Polls every 100 ms. The block returns Unit once the bond completes, so != null means
            // the device bonded within bondingTimeoutMS.
            val bonded = started && withTimeoutOrNull(bondingTimeoutMS) {
                while (device.bondState != BluetoothDevice.BOND_BONDED) delay(100L)
            } != null
            if (!bonded) return fail(BleConnectionState.ConnectionStateError(BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION, device.bondState))
        }

        publish(BleConnectionState.ServicesDiscoveryStarted)
        // Reuses connectionTimeoutMS. A null result means the discovery callback never came;
        // GATT_FAILURE means discoverServices returned false.
        val discovery = facade.request(connectionTimeoutMS) { facade.gatt.discoverServices() }
            ?: return fail(BleConnectionState.ServicesDiscoveryTimeout(NO_STATUS))
        if (discovery != BluetoothGatt.GATT_SUCCESS) return fail(BleConnectionState.ServicesDiscoveryError(discovery))
        // Set before ServicesDiscovered is published, so that state already carries the answer;
        // any absent characteristic makes it false.
        servicesSupported = applicationCharacteristics.all { facade.find(it.asTarget()) != null }
        publish(BleConnectionState.ServicesDiscovered)
        if (!servicesSupported) return fail(BleConnectionState.ServicesDiscoveryError(BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The block returns true, so request waits for onPhyUpdate or the timeout; the outcome
            // is ignored and set-up goes on either way, as it does for the MTU request below.
            facade.request(phyRequestTimeoutMS) {
                facade.gatt.setPreferredPhy(desiredPhyLe, desiredPhyLe, BluetoothDevice.PHY_OPTION_NO_PREFERRED)
                true
            }
        }
        desiredMTU?.let { facade.requestMTU(it, mtuRequestTimeoutMS, TimeUnit.MILLISECONDS) }
        if (autoSubscription) {
            applicationCharacteristics.filter { ServiceType.Notify in it.serviceTypes }.forEach {
                // A failed subscription is only logged; set-up continues.
                if (!subscribe(it.asTarget())) l?.e("${facade.deviceTag()} failed to enable notifications of ${it.characteristic}")
            }
        }

        // An exception from onReady counts as false. In that case nothing more is published, the
        // link stays up and deviceReady stays false.
        val isReady = try {
            onReady()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            l?.e("${facade.deviceTag()} onReady failed", e)
            false
        }
        if (isReady) {
            publish(BleConnectionState.ConnectionReady)
            ready.set(true)
        }
    }

    /** Turns on notifications (indications when the characteristic can't notify) through the CCCD. */
    @Suppress("DEPRECATION")
    private suspend fun subscribe(target: TargetCharacteristic): Boolean {
        val characteristic = facade.find(target) ?: return false
        val descriptor = characteristic.getDescriptor(CCCD) ?: return false
        // Notification when the characteristic has PROPERTY_NOTIFY, indication otherwise.
        val value = if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0)
            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE else BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
        // Local enabling comes first; if it fails the descriptor is not written.
        if (!facade.gatt.setCharacteristicNotification(characteristic, true)) return false
        // The result is the onDescriptorWrite status received through stepWaiter; a timeout gives
        // null and so false.
        return facade.request(writeTimeoutMS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The API 33 overload returns a status code where 0 means success; the older one
                // returns a Boolean.
                facade.gatt.writeDescriptor(descriptor, value) == 0
            } else {
                descriptor.value = value
                facade.gatt.writeDescriptor(descriptor)
            }
        } == BluetoothGatt.GATT_SUCCESS
    }

    companion object {
        /** Client Characteristic Configuration Descriptor. */
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        /** Status of a stage that ended without a GATT status (a timeout). */
        const val NO_STATUS = -1
    }
}
