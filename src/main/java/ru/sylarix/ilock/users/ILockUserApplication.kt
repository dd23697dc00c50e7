/*
 * Sets up the application: installs multidex, starts an ANR watchdog, opens the user database and
 * builds the dependency graph in onCreate. A lazily built core component feeds the user component,
 * which injects this application and is then published through the companion for code without an
 * application reference. Setup failures are logged and sent to Crashlytics, not rethrown, so later
 * reads of the companion's userComponent can throw if setup failed.
 */
package ru.sylarix.ilock.users

import android.content.Context
import android.util.Log

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.github.anrwatchdog.ANRWatchDog
import com.google.firebase.crashlytics.FirebaseCrashlytics

import javax.inject.Inject

import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager
import ru.sylarix.ilock.module.CoreComponent
import ru.sylarix.ilock.module.CoreModule
import ru.sylarix.ilock.module.DaggerCoreComponent
import ru.sylarix.ilock.users.module.DaggerILockUserComponent
import ru.sylarix.ilock.users.module.ILockUserComponent
import ru.sylarix.ilock.users.sql.FilterModel
import ru.sylarix.ilock.users.sql.ILockUserDatabase
import ru.sylarix.ilock.util.log.SimpleLogger

/**
 * Base application for ilock
 */
class ILockUserApplication : MultiDexApplication() {

    lateinit var database: ILockUserDatabase

    companion object {
        const val LOG_TAG = "ILockBLE:"

        const val FILE_PROVIDER_AUTHORITY = "ru.sylarix.ilock.user.provider"

        /**
         * Only onCreate calls this, after injection has succeeded.
         */
        private fun setUserComponent(component: ILockUserComponent) {
            this.iLockUserComponent = component
        }

        val userComponent: ILockUserComponent
            get() = iLockUserComponent

        private lateinit var iLockUserComponent: ILockUserComponent
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    /**
     * Inside the class, this name resolves to the instance property below, not the companion's.
     */
    fun iLockUsrComponent(): ILockUserComponent = iLockUserComponent

    lateinit var iLockUserComponent: ILockUserComponent

    lateinit var injector: CoreInjector

    @Inject
    lateinit var masterDeviceManager: MasterBleDeviceManager


    override fun onCreate() {
        super.onCreate()

        // Reports the main thread as not responding once it stays blocked for 10000 ms.
        ANRWatchDog(10000).start()

        try {
            database = ILockUserDatabase(applicationContext)
            injector = CoreInjector(this.applicationContext)

            // Reading coreComponent here builds the core graph on first access.
            iLockUserComponent = DaggerILockUserComponent.builder()
                    .coreComponent(injector.coreComponent)
                    .build()

            // Fills masterDeviceManager; the companion copy is set only after this succeeds.
            iLockUserComponent.inject(this)
            setUserComponent(iLockUserComponent)
        } catch (t: Throwable) {
            t.logError("ILock user app creation error")
        }

    }

    private fun Throwable.logError(m: String) {
        Log.e(LOG_TAG, m, this)
        val crash = FirebaseCrashlytics.getInstance()
        crash.recordException(this)
    }

    override fun onTerminate() {
        try {
            // Skips closing when onCreate failed before the database was created, which would
            // otherwise throw.
            if (this::database.isInitialized)
                database.getMapper(FilterModel::class.java).close()
        } catch (t: Throwable) {
            t.logError("ILock user app termination error")
        }
        super.onTerminate()
    }

    inner class CoreInjector(val context: Context) : CoreModule.Injector {

        /**
         * Renames the JVM getter so it does not clash with the getCoreComponent override.
         */
        @get:JvmName("coreComponent")
        val coreComponent: CoreComponent by lazy {
            // Passes this injector into CoreModule, so the module can call back for the logger and
            // BLE settings.
            DaggerCoreComponent.builder().coreModule(CoreModule(context, this)).build()
        }

        override fun getCoreComponent(): CoreComponent {
            return coreComponent
        }

        override fun logger(): SimpleLogger {
            // Builds a new logger on each call; it forwards exceptions to Crashlytics and ignores
            // nulls.
            val logger = SimpleLogger(object : SimpleLogger.TrReporter {

                override fun recordException(tr: Throwable?) {
                    tr?.let {
                        FirebaseCrashlytics.getInstance().recordException(it)
                    }
                }
            })
            logger.setTag("ILOCK")
            return logger
        }

        override fun bleLogTag(): String {
            return LOG_TAG
        }

        override fun logBleNotificationsToErrStream(): Boolean {
            return true
        }
    }
}
