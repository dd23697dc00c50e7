/*
 * Builds OkHttp clients for two backend hosts, each pinned to a fixed set of SHA-256 public-key
 * hashes and given its own timeouts. The two methods share no state. Each call builds a new client
 * with its own connection pool and dispatcher.
 */
package ru.sylarix.ilock.services.http.core.client

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit

class IkeyOKHttpClientFactory {

    /**
     * for the main service host
     */
    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
    fun createHttpsIkeyRu(): OkHttpClient {
        return OkHttpClient.Builder().apply {
            // A TLS handshake to a listed host succeeds only if a certificate in its chain matches
            // one of that host's pins. The bare host and its "*." form are listed separately
            // because the wildcard matches one subdomain level and not the bare host.
            certificatePinner(
                CertificatePinner.Builder()
                    .add("lock-api.example", "sha256/EQ7o/CJUrUcTUWgShcvA0yaALYsGGllOR3x/7NOc6WA=")
                    .add("lock-api.example", "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng=")
                    .add("*.lock-api.example", "sha256/EQ7o/CJUrUcTUWgShcvA0yaALYsGGllOR3x/7NOc6WA=")
                    .add("*.lock-api.example", "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng=")
                    .add("lock-api.example", "sha256/NiyINXDVdKv0nT7TX09uhJtv5RWABOCZbAuipkD5Jdg=")
                    .add("lock-api.example", "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=")
                    .add("*.lock-api.example", "sha256/NiyINXDVdKv0nT7TX09uhJtv5RWABOCZbAuipkD5Jdg=")
                    .add("*.lock-api.example", "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=")
                    .build()
            )

            // Connecting and writing are capped at 20 seconds, while a single read may wait up to
            // 20 minutes.
            connectTimeout(20, TimeUnit.SECONDS)
            writeTimeout(20, TimeUnit.SECONDS)
            readTimeout(20, TimeUnit.MINUTES)
        }.build()
    }

    /**
     * for the file database host
     */
    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
    fun createHttpsIkeybaseRu(): OkHttpClient {
        return OkHttpClient.Builder().apply {
            certificatePinner(
                CertificatePinner.Builder()
                    .add("lock-files.example", "sha256/ZtyJTWYDVDEQvKmbQEukBJx4yM53xITd8zWrLGcKq6U=")
                    .add("lock-files.example", "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=")
                    .add("*.lock-files.example", "sha256/ZtyJTWYDVDEQvKmbQEukBJx4yM53xITd8zWrLGcKq6U=")
                    .add("*.lock-files.example", "sha256/jQJTbIh0grw0/1TkHSumWb+Fs0Ggogr621gT3PvPKG0=")
                    .build()
            )

            // Unlike the main client, connecting may take 60 seconds and writes 30 minutes.
            connectTimeout(60, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.MINUTES)
            readTimeout(30, TimeUnit.MINUTES)
        }.build()
    }
}
