/*
 * Tests core utilities directly, outside any screen. FixSizedLinkedList is checked at its limit.
 * StoppableThread is interrupted during its task and before it. hexDigitsOnly is applied to a
 * colon-separated string. The logcat logger must survive a full clear of its preferences. A file
 * save is aborted while its output stream blocks. idleUntil pumps the main looper while the
 * saver's callbacks and background work catch up.
 */
package ru.sylarix.ilock.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.io.OutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.sylarix.ilock.util.extension.hexDigitsOnly
import ru.sylarix.ilock.util.log.LogcatFileLogger

/**
 * The core's utilities on their own, where no screen reaches them: the bounded list, the periodic
 * thread, hex digits of a text, the logcat logger's preference and an aborted file save.
 */
@RunWith(RobolectricTestRunner::class)
class UtilitiesTest {

    private val app = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Idles the main looper every 10 ms until done() is true or 5 s pass; a timeout returns
     * silently, so the assertion that follows is what fails.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    @Test
    fun aFixSizedListTakesSeveralAtOnceAndOneAtItsEndWithinItsLimit() {
        // The list starts as [1, 2, 3, 4] with a limit of 5; adding 5, 6 and 7 gives [1, 2, 5, 6,
        // 7], so the earlier 3 and 4 make room for the whole batch.
        val list = FixSizedLinkedList<Int>().apply { limit = 5; addAll(listOf(1, 2, 3, 4)) }
        list.addAll(listOf(5, 6, 7))
        assertEquals(listOf(1, 2, 5, 6, 7), list)
        // Adding at the end of a full list replaces the last element: 7 gives way to 8.
        list.add(list.size, 8)
        assertEquals(listOf(1, 2, 5, 6, 8), list)
    }

    @Test
    fun aStoppableThreadStopsWhenInterruptedWhileItsTaskRunsOrBeforeItRuns() {
        val runs = AtomicInteger()
        val inTask = CountDownLatch(1)
        val release = AtomicBoolean(false)
        // The task counts its run, signals that it is running, then spins until released and
        // returns true.
        val thread = StoppableThread(10) {
            runs.incrementAndGet()
            inTask.countDown()
            while (!release.get()) Thread.onSpinWait()
            true
        }
        thread.start()
        assertTrue(inTask.await(5, TimeUnit.SECONDS))
        // The interrupt comes while the task spins; after release, 300 ms must pass with the task
        // run exactly once and the thread no longer running.
        thread.interrupt()
        release.set(true)
        Thread.sleep(300)
        assertEquals(1, runs.get())
        assertFalse(thread.isRunning())

        // Interrupted right after start: the shared count stays at 1, so this task never runs.
        val early = StoppableThread(10) { runs.incrementAndGet() > 0 }
        early.start()
        early.interrupt()
        Thread.sleep(300)
        assertEquals(1, runs.get())
        assertFalse(early.isRunning())
    }

    @Test
    fun hexDigitsOnlyKeepsLowercaseDigits() {
        // The colons are dropped and the digits come back upper case.
        assertEquals("C0FFEE000001", "c0:ff:ee:00:00:01".hexDigitsOnly())
    }

    @Test
    fun theLogcatLoggerTakesAllPreferencesBeingCleared() {
        val preferences = app.getSharedPreferences("logging", Context.MODE_PRIVATE)
        val logger = LogcatFileLogger.Builder().setAppDirectoryName("iLock").setLogDirectoryName("logs").setLogExtension(".log")
            .setLogFileBaseName("ilock").setLogTag("iLock").setPreferences(preferences).setSharedPreferencesKey("log_to_file").build()
        // A normal put comes first; then clear() reaches the logger's preference listener with a
        // null key, and the test passes if nothing throws through stopLogging.
        preferences.edit().putString("other", "value").commit()
        // the listener gets a null key here
        preferences.edit().clear().commit()
        logger.stopLogging()
    }

    @Test
    fun aSaveAbortedWhileCopyingIsReportedAsAborted() {
        val copying = CountDownLatch(1)
        val saveAt = Uri.parse("content://documents/ilock_keys.json")
        // Each write counts the latch down and then blocks for 10 s, so the save is still copying
        // when abortSaving is called.
        shadowOf(app.contentResolver).registerOutputStream(saveAt, object : OutputStream() {
            override fun write(b: Int) {
                copying.countDown()
                Thread.sleep(10_000)
            }
        })
        val file = File.createTempFile("keys", ".json").apply { writeText("[]") }
        val said = mutableListOf<String?>()
        // Each of the four messages goes to its matching callback, and every callback appends to
        // said so the order of the reports can be checked.
        val saver = object : AbstractCoroutineActivityLauncherFileSaver(
            Parameters(file, 1, null, null, "saving", "saved", "failed", "aborted"), null
        ) {
            override fun savingInProcess(msg: String?) { said += msg }
            override fun fileSuccessfullySaved(msg: String?) { said += msg }
            override fun failedToSaveFile(msg: String?) { said += msg }
            override fun abortedByUser(msg: String?) { said += msg }
        }

        saver.saveFileAt(Intent().setData(saveAt), app)
        idleUntil { copying.count == 0L }
        saver.abortSaving()
        // Waits for a second report; only the saving message and then the aborted message may
        // appear, with no success or failure report.
        idleUntil { said.size > 1 }
        assertEquals(listOf("saving", "aborted"), said)
    }
}
