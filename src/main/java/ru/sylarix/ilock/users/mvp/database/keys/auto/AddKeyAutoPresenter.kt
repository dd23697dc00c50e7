package ru.sylarix.ilock.users.mvp.database.keys.auto

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Observer
import java.text.MessageFormat
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.talsaren.ilockble.core.ILockDevice
import net.talsaren.kab.utility.Hex
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.mvp.database.keys.auto.AddKeyAutoContract.UIState
import ru.sylarix.ilock.users.sql.KeyModel

class AddKeyAutoPresenter(
        private val appContext: Context,
        private val bleScanner: net.talsaren.ilockble.core.BleScanner,
) {

    private var isRunning = AtomicBoolean(false)

    private val cLauncher =
            ConditionalLauncher(
                    { it.uuid == ILockDevice.DEFAULT_GATT_UUID || it.advertisedUuid == ILockDevice.DEFAULT_GATT_UUID },
                    bleScanner
            )


    val strReceivedPattern: String = appContext.getString(R.string.str_add_key_auto_received)

    val strReceivedAndSavedPattern: String = appContext.getString(R.string.str_add_key_auto_got)


    /**
     * Cancels the running task with an error as soon as the lock connection is lost.
     */
    val dropTaskConnectionObserver by lazy {
        // Created once by lazy, so observeForever and every removeObserver call refer to the same
        // instance.
        object : Observer<ILockConnectionLiveData.Model> {
            override fun onChanged(t: ILockConnectionLiveData.Model?) {
                // A null model counts as a lost connection; the observer unregisters itself first
                // so later changes cannot cancel the task a second time.
                if (t == null || !t.isConnected) {
                    iLockConnectionLiveData.removeObserver(this)
                    val s = strFailedToConnectNearByDevice
                    cancelWithError(s)
                }
            }
        }
    }

    fun cancelWithError(error: String) {
        GlobalScope.launch {
            // Cleanup must finish on the main thread even if the caller is cancelled
            withContext(Dispatchers.Main + NonCancellable) {
                iLockConnectionLiveData.removeObserver(dropTaskConnectionObserver)
                uiLiveData.value = UIState.Error(error)
                masterDeviceManager.disconnectILock()
                cLauncher.stop()
                isRunning.set(false)
                iLockGettingKeyLiveData.value = false
            }
        }
    }

    private fun onConnectCancelled(observer: ConnectionObserver) {
        // LiveData observers may only be removed on the main thread, so removal is posted there
        // from any caller thread.
        Handler(Looper.getMainLooper()).post {
            iLockConnectionLiveData.removeObserver(observer)
        }
    }

    private suspend fun removeConnectionObserver(observer: ConnectionObserver) {
        iLockConnectionLiveData.removeObserver(observer)
    }

    private suspend fun showConnectingStep1() {
        uiLiveData.value = UIState.Connecting(step = 1)
    }

    private suspend fun showConnectingStep2() {
        uiLiveData.value = UIState.Connecting(step = 2)
    }

    private suspend fun observeDropTaskConnection() {
        // observeForever has no lifecycle owner; the observer stays registered until
        // cancelWithError or a saved key removes it.
        iLockConnectionLiveData.observeForever(dropTaskConnectionObserver)
    }

    private suspend fun showAwaitingCode(receivedCode: ByteArray) {
        uiLiveData.value = UIState.AwaitingCode(
                step = 3,
                strReceived = MessageFormat.format(
                        strReceivedPattern,
                        Hex.toPrettyHexString(receivedCode)
                ),
                key = null
        )
    }

    private suspend fun showAwaitingCodeAndSaved(receivedCode: ByteArray, key: KeyModel) {
        // Requests a key list refresh before the saved state is shown.
        keyListUpdateRequiredLiveData.value = true
        uiLiveData.value = UIState.AwaitingCode(
                step = 3,
                strReceived = MessageFormat.format(
                        strReceivedAndSavedPattern,
                        Hex.toPrettyHexString(receivedCode)
                ),
                key = key
        )
        // After the key is saved, a dropped connection no longer cancels the task with an error.
        iLockConnectionLiveData.removeObserver(dropTaskConnectionObserver)
    }
}
