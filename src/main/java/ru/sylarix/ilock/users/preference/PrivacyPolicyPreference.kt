/*
 * Keeps the last confirmed privacy policy version in a private preferences file named after this
 * class.
 */
package ru.sylarix.ilock.users.preference

import android.content.Context

/**
 * The version of the privacy policy the user accepted.
 */
class PrivacyPolicyPreference(appContext: Context) {

    private val preference = appContext.getSharedPreferences(javaClass.canonicalName, Context.MODE_PRIVATE)

    /**
     * Nothing stored reads as 0, so any version above 0 is shown until it is confirmed. For
     * example, stored 2 and asked 3 gives true.
     */
    fun shouldShowPP(version: Int): Boolean = preference.getInt(KEY_CONFIRMED_VERSION, 0) < version

    fun setPPConfirmed(version: Int) {
        preference.edit().putInt(KEY_CONFIRMED_VERSION, version).apply()
    }

    companion object {
        private const val KEY_CONFIRMED_VERSION = "confirmed_version"
    }
}
