/*
 * Decides whether the add-key screen should offer its automatic option: it does so only when a
 * scan finds devices and no lock is connected. attach injects the dependencies and builds the
 * signal-strength filter. After that, subscribe reads scanner results through the filter and
 * updates a nearby flag on the main thread, and a mediator combines that flag with the lock
 * connection state. unsubscribe stops the scan coroutine and removes the view's observers.
 */
package ru.sylarix.ilock.users.mvp.database.keys.add

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.withContext
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference
import ru.sylarix.ilock.users.util.MinRssiToEmitFilter
import ru.sylarix.ilock.util.CoroutineLauncher
import ru.sylarix.ilock.util.log.ILogger

class AddKeyPresenter : AddKeyContract.Presenter {

    @Inject
    lateinit var iLockConnectionLiveData: ILockConnectionLiveData

    @Inject
    lateinit var masterDeviceManager: MasterBleDeviceManager

    @Inject
    lateinit var signalStrengthSeekLiveDataPreference: SignalStrengthSeekLiveDataPreference

    @Inject
    lateinit var l: ILogger

    private lateinit var minRssiFilter: MinRssiToEmitFilter

    private val cLauncher = CoroutineLauncher()

    private lateinit var view: AddKeyContract.View

    /**
     * Lazy, so the injected connection LiveData and the nearby LiveData exist before addSource
     * reads them; it is first built when subscribe observes it.
     */
    private val mediatorLiveData by lazy {
        MediatorLiveData<Boolean>().apply {
            addSource(nearbyDevicesLiveData) {
                // True only while no lock is connected and at least one device is found, as the
                // auto screen refuses to start during a connection.
                value = !connected && devicesNearby
            }
            addSource(iLockConnectionLiveData) {
                // A null connection value counts as not connected.
                connected = it?.isConnected() ?: false
                value = !connected && devicesNearby
            }
        }
    }

    /**
     * Both source callbacks recompute the combined flag from these two cached values, so either
     * source can update it alone.
     */
    private var connected = false
    private var devicesNearby = false

    /**
     * Starts false, so the mediator reports false until a scan reports devices.
     */
    private val nearbyDevicesLiveData = MutableLiveData(false)

    override fun subscribe() {
        cLauncher.start().launch {
            val subscription = masterDeviceManager.scannerResultsChannel
            try {
                // Each filtered result sets the flag; for example, a result with an empty
                // found-device list turns the option off.
                subscription.receiveAsFlow().map(minRssiFilter::map).collect {
                    withContext(Dispatchers.Main) {
                        devicesNearby = it.foundBleDevices.isNotEmpty()
                        nearbyDevicesLiveData.value = devicesNearby
                    }
                }
            } catch (e: CancellationException) {
            } finally {
                // Always release the scanner results channel, even when the job is cancelled
                withContext(NonCancellable) {
                    subscription.cancel()
                }
            }
        }
        // The observer shows the availability and keeps the mediator active; a MediatorLiveData
        // only observes its sources while it has an active observer.
        mediatorLiveData.observe(view as LifecycleOwner, Observer { view.setAutoOptionActive(it) })
    }

    override fun unsubscribe() {
        cLauncher.stop()
        mediatorLiveData.removeObservers(view as LifecycleOwner)
    }

    override fun attach(view: AddKeyContract.View): AddKeyPresenter {
        this.view = view
        // Throws if the view has no application; attach must run before subscribe.
        view.getILockApplication()!!.iLockUsrComponent().inject(this)
        // Built after injection because the filter needs the injected preference.
        minRssiFilter = MinRssiToEmitFilter(signalStrengthSeekLiveDataPreference)
        return this
    }
}
