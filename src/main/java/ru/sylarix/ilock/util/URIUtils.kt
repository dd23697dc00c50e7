package ru.sylarix.ilock.util

import android.content.Intent
import android.net.Uri

class URIUtils {

    companion object {
        const val LINK_SHARE_KEY = 1
        const val LINK_UNKNOWN = 0
        const val LINK_EMPTY = -2

        const val IL_KEY_SCHEME = "https"
        const val IL_KEY_HOST = "share.keyilock"
        const val IL_KEY_PATH = "key"
        const val IL_KEY_PARAM = "data" // ?data=
    }

    fun getIntentType(intent: Intent): Int {

        val data = intent.data

        var result: Int = LINK_EMPTY

        if (null != data) { // Non-empty intent
            val scheme = data.scheme == IL_KEY_SCHEME
            val host   = data.host   == IL_KEY_HOST
            val path   = data.path   == "/" + IL_KEY_PATH || data.path == IL_KEY_PATH
            result = if (scheme && host && path) {
                // A share link without the data parameter counts as empty
                if (data.getQueryParameter(IL_KEY_PARAM) != null) LINK_SHARE_KEY else LINK_EMPTY
            } else {
                LINK_UNKNOWN
            }
        }

        return result
    }

    fun generateShareKeyLink(sharedKeyBase64: String): String {

        // Encoded, so a "+" of standard Base64 reads back through getQueryParameter as "+", not as
        // a space. URL-safe Base64, as generateAppLink gives, is left as it is.
        return "$IL_KEY_SCHEME://$IL_KEY_HOST/$IL_KEY_PATH?$IL_KEY_PARAM=${Uri.encode(sharedKeyBase64)}"
    }

    fun getSharedkeyFromIntent(intent: Intent): String {

        val intentType = getIntentType(intent)
        if (intentType != LINK_SHARE_KEY) {
            throw IllegalArgumentException("Unknown intent type: $intentType")
        }

        val data = intent.data ?: throw IllegalStateException("Failed to get URI from intent!")

        return data.getQueryParameter(IL_KEY_PARAM) ?: throw IllegalStateException("Failed to get URI from intent (no param value)!")
    }
}
