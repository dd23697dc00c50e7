/*
 * Declares suspend calls that upload a KeyModel to the share server and fetch one back by token,
 * both returning a ServerResponse. The companion builds request URLs from BASE_URL, re-read from a
 * system property on each access, and supplies the defaults for addNewKey.
 */
package ru.sylarix.ilock.services.http.ikeybase.share

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build

import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import ru.sylarix.ilock.services.http.core.operation.ServerResponse
import ru.sylarix.ilock.services.http.ikeybase.share.dto.Entity
import ru.sylarix.ilock.services.http.ikeybase.share.dto.KeyModel

/**
 * This service wraps commands for the key share server through HTTPS protocol.
 */
interface ShareService {

    val client: OkHttpClient
    val context: Context

    /**
     * Defaults are evaluated per call: the language comes from the device locale, and the lifetime
     * of 1 day gives 86,400,000 milliseconds.
     */
    @Suppress("DEPRECATION")
    suspend fun addNewKey(
        key: KeyModel,
        localeCode: String = localeCode(context),
        desiredObjectLifetime: Long = LIFETIME_TIME_UNIT.toMillis(LIFETIME_VALUE)
    ): ServerResponse<Entity<KeyModel>, String>

    suspend fun getKey(token: String): ServerResponse<Entity<KeyModel>, String>


    companion object {

        private const val DEFAULT_LOCALE_CODE = "ru"

        val LIFETIME_VALUE = 1L
        val LIFETIME_TIME_UNIT = TimeUnit.DAYS

        const val GET_TIMEOUT_SECONDS = 90L
        const val ADD_TIMEOUT_SECONDS = 90L

        const val PARSER_ERROR = 1
        const val ADD_KEY_NO_TOKEN = 2

        // "ilock.share.baseUrl" points the share server elsewhere (e.g. a stand-in on this machine)
        val BASE_URL: String get() = System.getProperty("ilock.share.baseUrl") ?: "https://share-server.example:2228/"

        // Appends the token to the query string as given, so abc gives BASE_URL followed by
        // key?token=abc.
        fun getKeyPath(token: String) = "${BASE_URL}key?token=$token"

        // A null language drops the query and leaves BASE_URL plus key, while "en" gives
        // key?lang=en.
        fun postKeyPath(lang: String?) = lang?.let { "${BASE_URL}key?lang=$it" } ?: "${BASE_URL}key"

        @SuppressLint("ObsoleteSdkInt")
        @Suppress("DEPRECATION")
        fun localeCode(context: Context) = try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.resources.configuration.locales.get(0).language.lowercase(Locale.getDefault())
            } else {
                context.resources.configuration.locale.language.lowercase(Locale.getDefault())
            }
        } catch (th: Throwable) {
            DEFAULT_LOCALE_CODE
        }
    }
}
