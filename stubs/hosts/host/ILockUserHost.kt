// HOST (start command and tests): the part of Android that Robolectric leaves to its user; see the class comment.
package host

import android.Manifest
import android.app.Dialog
import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowDialog
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.mvp.main.ILockUserActivity
import standin.StandInLock

/**
 * HOST: Robolectric runs the app (ILockUserApplication, built from the manifest) and this class does
 * what the system and the user do around it: switches Bluetooth, grants the permissions a user
 * grants at the first start, puts the stand-in lock nearby, launches ILockUserActivity from the
 * launcher intent, starts and stops the services the app asks for, lets the main looper run, and
 * reads the screen (its texts, a screenshot).
 */
class ILockUserHost {
    val app = RuntimeEnvironment.getApplication() as ILockUserApplication
    val adapter: BluetoothAdapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    val lock by lazy { StandInLock(adapter) }
    val services = mutableMapOf<Class<*>, ServiceController<out Service>>()
    lateinit var activity: ActivityController<ILockUserActivity>

    init {
        // the last test's services end before this app runs (else they post into it); their restarts are dropped
        last?.values?.forEach { it.destroy() }
        last = services
        shadowOf(Looper.getMainLooper()).idle()
        while (shadowOf(app).nextStartedService != null) Unit
    }

    private companion object {
        var last: Map<Class<*>, ServiceController<out Service>>? = null
    }

    fun bluetooth(on: Boolean) = apply {
        val state = if (on) BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF
        shadowOf(adapter).setState(state)
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
    }

    fun grantPermissions() = apply {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
    }

    fun launch(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)) = apply {
        activity = Robolectric.buildActivity(ILockUserActivity::class.java, intent.setClass(app, ILockUserActivity::class.java)).setup()
    }

    /** Runs the main looper for [ms] in real time, starting the services the app asks for. */
    fun run(ms: Long = 500) = apply {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            startRequestedServices()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
    }

    /** Runs the main looper until [probe] gives a value, at most [ms]. */
    fun <T : Any> await(what: String, ms: Long = 20_000, probe: () -> T?): T {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            run(50)
            probe()?.let { return it }
        }
        throw AssertionError("Timed out waiting for $what; the screen shows ${texts()}")
    }

    private fun startRequestedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            val type = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
            val service = services.getOrPut(type) { Robolectric.buildService(type, intent).create() }.withIntent(intent).startCommand(0, 1).get()
            // a service that stopped itself is destroyed, as the system does
            if (shadowOf(service).isStoppedBySelf) services.remove(type)?.destroy()
        }
        while (true) {
            val intent = shadowOf(app).nextStoppedService ?: break
            services.remove(Class.forName(intent.component!!.className))?.destroy()
        }
    }

    /** The dialog on top of the activity, if one shows. */
    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** What the user sees: the dialog on top, else the activity. */
    fun screen(): View = dialog()?.window?.decorView ?: activity.get().window.decorView

    fun texts(view: View = screen()): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun screenshot(file: File) {
        val screen = screen()
        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(shot))
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
