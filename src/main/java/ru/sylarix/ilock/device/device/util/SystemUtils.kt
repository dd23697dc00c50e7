package ru.sylarix.ilock.device.device.util

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import androidx.core.content.ContextCompat
import ru.sylarix.ilock.util.log.ILogger

/**
 * Класс описывает логику разных сервисных методы
 * взаимодействия для команд по типу:
 *  - Настройки Bluetooth адаптера
 *  - Проверка доступности разных служб системы
 */
class SystemUtils(private val context: Context, private val logger: ILogger?) {

	init {
		logger?.setTag(javaClass.simpleName)
	}

	/**
	 * Метод проверяет, активировано ли разрешение приложения в системе Android
	 *
	 * @param permissionName имя разрешения, которое нужно проверить
	 * @return true, если разрешение активировано; иначе - false
	 */
	fun isPermissionGranted(permissionName: String): Boolean {
		// compatibility for ACCESS_BACKGROUND_LOCATION
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && permissionName == Manifest.permission.ACCESS_BACKGROUND_LOCATION)
			// ACCESS_BACKGROUND_LOCATION exists only from Android 10 (Q). On older releases
			// foreground location also covers background, so this permission is reported as
			// granted.
			return true

		// Context.checkSelfPermission exists only from API 23. ContextCompat covers older
		// releases.
		return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED
		} else {    // use compat for android lower version
			ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED
		}
	}

	/**
	 * Проверяет, находится ли устройство в спящем режиме
	 *
	 * @return true, если девайс в спящем режиме; иначе - false
	 */
	fun inDozeMode(): Boolean {
		// Below API 23 there is no Doze, so this stays false.
		var inDozeMode = false

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

			if (powerManager.isDeviceIdleMode && !powerManager.isIgnoringBatteryOptimizations(context.packageName))
				inDozeMode = true
		}

		return inDozeMode
	}

	/**
	 * Проверяет, какие службы определения местоположения включены
	 *
	 * @return пара boolean (GPS + Network).
	 */
	private fun getLocationServicesState(): Pair<Boolean, Boolean> {
		val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
		var gpsService = false
		var networkService = false

		try {
			gpsService = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
		} catch (ex: Exception) {
			logger?.e("SystemUtils#isLocationServicesEnabled exception", ex)
		}

		try {
			networkService = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
		} catch (ex: Exception) {
			logger?.e("SystemUtils#isLocationServicesEnabled exception", ex)
		}

		return Pair(gpsService, networkService)
	}

	/**
	 * Метод проверяет, включена ли служба определения местоположения по GPS
	 *
	 * @return true, если служба GPS включена; иначе - false
	 */
	fun isGPSEnabled(): Boolean {
		val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
		var gpsService = false

		// Any exception from the location manager is reported as GPS disabled.
		try {
			gpsService = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
		} catch (ex: Exception) {
			logger?.e("SystemUtils#isLocationServicesEnabled exception", ex)
		}

		return gpsService
	}

	/**
	 * Устанавливает состояние адаптера Bluetooth
	 *
	 * @param enable true, для включения адаптера; false - для выключения
	 * @param activity текущее активити для запроса системного разрешения
	 *
	 * @return true, если операция успешно завершена; false - во всех остальных случаях
	 */
	fun setBluetooth(enable: Boolean, activity: Activity): Boolean {
		val btAdapter = BluetoothAdapter.getDefaultAdapter()
		if (btAdapter != null) {
			val enabled = btAdapter.isEnabled
			// Starts true, so asking for the state the adapter already has returns true without
			// touching the adapter.
			var result = true

			try {
				// From API 31 (Android 12), enabling goes through the system dialog instead of
				// enable(). Disabling still calls disable().
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
					if (enable && !enabled) {
						result = btAdapter.enable()
					} else if (!enable && enabled) {
						result = btAdapter.disable()
					}
				}
				else {
					if (enable && !enabled) {
						val intentBtEnabled = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
						// Result stays true once the dialog is started, whatever the user then
						// chooses.
						activity.startActivity(intentBtEnabled)     // TODO сделать проверку принятого результата
					}
					else if (!enable && enabled) {
						result = btAdapter.disable()
					}
				}
			}
			catch (ex: SecurityException) {
				// Only SecurityException, such as a missing Bluetooth permission, maps to false.
				// Other exceptions propagate.
				result = false
			}

			return result
		}

		// No Bluetooth adapter on the device.
		return false
	}


	/**
	 * Метод проверяет, является ли приложение безоговорочно игнорируемым (не использует режим оптимизации Doze)
	 *
	 * @return true, если приложение является безоговорочным игнорируемым приложением (оптимизация Doze не используется); иначе - false
	 */
	fun isIgnoreBatteryOptimisation(): Boolean {
		// Below API 23 there are no battery optimizations, so the app counts as exempt.
		var result = true
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			val appID = context.packageName
			val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
			result = powerManager.isIgnoringBatteryOptimizations(appID)
		}

		return result
	}

	fun isAppInstalled(appId: String): Boolean {
		return try {
			val pm = context.packageManager
			pm.getPackageInfo(appId, PackageManager.GET_ACTIVITIES)
			true
		} catch (e: Throwable) {
			false
		}
	}

	companion object {
		/* Проверяет доступность внешней памяти для чтения/записи */
		fun isExternalStorageWritable(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

		/* Проверяет доступность внешней памяти только для чтения */
		fun isExternalStorageReadable(): Boolean {
			val state = Environment.getExternalStorageState()
			// A read-only mount counts as readable.
			return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
		}
	}
}
