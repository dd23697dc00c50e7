/*
 * Keeps at most one current ILock and drives its lifecycle. connectDevice either disconnects a
 * lock that reports itself connected, without starting a new connection in that call, or drops the
 * old lock and builds a new one. The new lock is stored, ATTACHED is published to the session, and
 * then the lock connects. State callbacks update connectionState and the connected flag, clear or
 * queue connection tasks, and forward each state to the session live data. Assigning null to iLock
 * is the only path that releases a lock and the session connection.
 */
package ru.sylarix.ilock.device.blemanager

import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

import javax.inject.Inject

import kotlinx.coroutines.channels.BroadcastChannel

import net.talsaren.kab.AbstractBleDevice
import net.talsaren.kab.OnBleDeviceDisconnected
import net.talsaren.kab.utility.BleLogger

import ru.sylarix.ilock.device.ilock.Device
import ru.sylarix.ilock.device.ilock.DeviceState
import ru.sylarix.ilock.device.ilock.ILock
import ru.sylarix.ilock.device.ilock.sc.SecureConnectionFactory
import ru.sylarix.ilock.device.util.ConnectionTaskPool
import ru.sylarix.ilock.ldata.ConnectionErrorLiveData
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.module.CoreModule
import ru.sylarix.ilock.util.log.ILogger

abstract class BLEConnectivityMasterManager(injector: CoreModule.Injector) :
    BLEAbstractMasterManagerAdapter() {

    /**
     * Set true by any state in connectionStates and false only by DISCONNECTED; onStateChanged
     * reads it to decide whether a manager error is forwarded.
     */
    private val connected =
        AtomicBoolean(false)

    // States that mark the device as connected
    private val connectionStates = intArrayOf(
        ILock.DEVICE_STATE_CONNECTING,
        ILock.DEVICE_STATE_DEVICE_CONNECTED,
        ILock.DEVICE_STATE_DEVICE_READY
    )

    /**
     * Last state seen by onStateChanged, -1 before the first callback.
     */
    @JvmField
    var connectionState = -1

    //dependencies
    @Inject
    lateinit var secureSessionFactory: SecureConnectionFactory

    @Inject
    lateinit var errorStream: ConnectionErrorLiveData

    @Inject
    lateinit var session: ILockConnectionLiveData

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var connectionTaskPool: ConnectionTaskPool

    @Inject
    lateinit var l: ILogger

    /**
     * Internal methods read this backing field directly, so reading it has no side effect; writes
     * go through the iLock setter.
     */
    private var iLockF: ILock? = null
    var iLock: ILock?
        @Synchronized get() = iLockF
        /**
         * Only a null assignment releases the old lock; a release failure is logged and
         * releaseConnection still runs. Assigning a new lock over an existing one does not release
         * it.
         */
        @Synchronized set(iLock) {
            if (iLock == null) {
                try {
                    iLockF?.release()
                } catch (e: Throwable) {
                    l.e("Error releasing connection", e)
                }
                session.releaseConnection()
            }
            iLockF = iLock
        }

    init {
        // Must come before setTag: l is lateinit and throws UninitializedPropertyAccessException
        // until injection fills it.
        injector.coreComponent.inject(this)
        val tag = injector.bleLogTag()
        l.setTag(tag)
    }


    private fun stopBLEManager() {
        disconnectALL()
    }

    private fun attachAndConnect(device: Device, connectionType: ILock.ConnectionType) {
        if (iLockF != null) {
            // A connected lock is only disconnected here; the disconnect callback later nulls
            // iLock, and a new connectDevice call is needed to connect the new device.
            if (iLockF!!.isConnected(context)) {
                iLockF!!.disconnect()
            } else {
                iLock = null
                connect(device, connectionType)
            }
        } else
            connect(device, connectionType)
    }

    override fun updateMTU(newMTU: Int) {
        session.updateMTU(newMTU)
    }

    @Synchronized
    fun connectDevice(
        device: Device,
        connectionType: ILock.ConnectionType
    ) {
        attachAndConnect(device, connectionType)
    }

    @Synchronized
    override fun onConnectionError(state: Int, device: Device, status: Int) {
        l.e("On connection error: $state, $device, $status")
        errorStream.setValue(
            ConnectionErrorLiveData.State(device, status)
        )
    }

    @Synchronized
    private fun connect(setup: Device, connectionType: ILock.ConnectionType) {
        val iLock = ILock(
            this,
            secureSessionFactory,
            session,
            object : OnBleDeviceDisconnected {
                override fun onDeviceDisconnected(instance: AbstractBleDevice) {
                    if (this@BLEConnectivityMasterManager.iLock != null && instance == this@BLEConnectivityMasterManager.iLock)
                        this@BLEConnectivityMasterManager.iLock = null
                }
            },
            BleLogger("iLock").apply { setLogLevel(0) },
            1000L
        )
        // Stored before connect starts, so a disconnect callback fired during connect compares
        // against this lock.
        this.iLock = iLock
        session.onConnectionUpdate(
            setup,
            DeviceState(System.currentTimeMillis(), ILock.DEVICE_STATE_ATTACHED)
        )
        iLock.connect(setup, context, connectionType)
    }

    override fun setDevice(device: ILock) {
        this.iLock = device
        // Reporting READY here marks the manager connected and queues DFU_LOAD_INFO, as for a lock
        // that connected on its own.
        this.onStateChanged(
            state = ILock.DEVICE_STATE_DEVICE_READY,
            setup = device.getDeviceSetup()
        )
    }

    fun disconnectALL() {
        deattachCurrentDevice()
    }

    @Synchronized
    private fun deattachCurrentDevice() {
        if (iLockF != null)
            if (iLockF!!.isConnected(context)) iLockF!!.disconnect()
            else iLock = null
        else iLock = null
    }

    /**
     * Kill BLE connection
     */
    fun onApplicationTerminate() {
        l.w("BLEMasterManager onApplicationTerminate call!")
        disconnectALL()
        stopBLEManager()
    }

    /**
     * Throws NullPointerException when no lock is attached.
     */
    fun provideNotificationChannel(): BroadcastChannel<Pair<BluetoothGattCharacteristic, ByteArray>> =
        iLock!!.notificationChannel()

    /**
     * This callback is not synchronized. Example: DISCONNECTED sets connected false, clears
     * pending tasks and is forwarded; BLE_MANAGER_ERROR arriving while connected is false returns
     * before the session update.
     */
    override fun onStateChanged(state: Int, setup: Device) {
        connectionState = state
        if (connectionStates.contains(state)) connected.set(true)
        if (connectionState == ILock.DEVICE_STATE_DISCONNECTED) {
            connected.set(false)
            connectionTaskPool.clearTasks()
        }
        if (connectionState == ILock.DEVICE_STATE_DEVICE_READY) {
            connectionTaskPool.addTask(ConnectionTaskPool.DFU_LOAD_INFO)
        }
        // A manager error is published only after a connecting, connected or ready state has been
        // seen.
        if (connectionState == ILock.DEVICE_STATE_BLE_MANAGER_ERROR && !connected.get())
            return
        session.onConnectionUpdate(
            setup,
            DeviceState(System.currentTimeMillis(), state)
        )
    }

}
