package ru.sylarix.ilock.users

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import host.ILockUserHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager
import ru.sylarix.ilock.users.preference.AutoConnectSignalStrengthLiveDataPreference
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference
import ru.sylarix.ilock.users.sql.KeyMapper
import ru.sylarix.ilock.users.sql.KeyModel

/**
 * Hands-free opening (J2): ILockUserService as the activity starts it, the active key made through
 * the app's KeyMapper, the stand-in lock (advertising at -50 dBm).
 */
@RunWith(RobolectricTestRunner::class)
class BackgroundOpeningTest {

    private val host = ILockUserHost().bluetooth(true).grantPermissions()
    private val app = host.app

    private fun text(): String? = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        .getNotification(47802)?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    private fun running() = host.services.containsKey(ILockUserService::class.java)

    private fun opened() = host.lock.received.any { it.size >= 12 && it[1] == 0x0C.toByte() && it.copyOfRange(4, 12).contentEquals(host.lock.key) }

    private fun launch(inBackground: Boolean, minRssi: Int = -90, activity: Boolean = true) {
        PrivacyPolicyPreference(app).setPPConfirmed(1)
        WorkInBackgroundLiveDataPreference(app).setPreference(inBackground)
        AutoConnectSignalStrengthLiveDataPreference(app).setPreference(minRssi)
        (app.database.getMapper(KeyModel::class.java) as KeyMapper).insert(KeyModel().apply {
            name = "front"; code = host.lock.key; creationTimestamp = 1L; isActive = true
        })
        if (activity) host.launch().run(1000)
    }

    @After
    fun lockAway() = host.lock.stopAdvertising()

    @Test
    fun switchOffServiceRunsWhileResumedOpensNothingAndStopsOnPause() {
        launch(inBackground = false)
        assertTrue(running())
        assertEquals(app.getString(R.string.state_idle), text())
        assertTrue(ShadowPowerManager.getLatestWakeLock()!!.isHeld)

        host.lock.startAdvertising()
        host.run(3000)
        // nothing is submitted without the switch: no search, no open
        assertEquals(app.getString(R.string.state_idle), text())
        assertTrue(host.lock.received.isEmpty())

        host.activity.pause()
        host.run(300)
        assertFalse(running())
        assertNull(text())
    }

    @Test
    fun switchOnOpensTheNearLockInTheBackgroundAndRestartsTheService() {
        launch(inBackground = true)
        host.activity.pause()
        // the lock comes near after the scanner has switched to its background mode
        host.run(6000)
        assertTrue(running())

        host.lock.startAdvertising()
        host.await("the door opened by the service") { text()?.takeIf { opened() && it == app.getString(R.string.state_door_opened_waiting_now) } }

        // destroyed by the system while the switch is on: the restart receiver starts it again
        host.services.remove(ILockUserService::class.java)!!.destroy()
        host.run(300)
        assertTrue(running())
    }

    @Test
    fun switchOnTheStickyRestartWithoutAnIntentOpensTheNearLock() {
        launch(inBackground = true, activity = false)
        // the process was killed: the system restarts the sticky service with a null intent
        host.services[ILockUserService::class.java] = Robolectric.buildService(ILockUserService::class.java).create()
            .also { it.get().onStartCommand(null, 0, 1) }
        host.lock.startAdvertising()
        // no activity, so no screen to await: the lock is watched for 20 s at most
        val end = System.currentTimeMillis() + 20_000
        while (!opened() && System.currentTimeMillis() < end) host.run(100)
        assertTrue(opened())
        assertTrue(ShadowPowerManager.getLatestWakeLock()!!.isHeld)
    }

    @Test
    fun weakLockIsNotOpenedAndBluetoothOffIsShown() {
        launch(inBackground = true, minRssi = -40)
        host.lock.startAdvertising()
        host.run(4000)
        assertTrue(host.lock.received.isEmpty())
        assertEquals(app.getString(R.string.state_searching), text())

        host.bluetooth(false).run(500)
        assertEquals(app.getString(R.string.service_ilock_no_ble), text())
    }
}
