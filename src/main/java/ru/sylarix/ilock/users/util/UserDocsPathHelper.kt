package ru.sylarix.ilock.users.util

import android.content.Context

import java.io.IOException

import ru.sylarix.ilock.util.IDocsPathHelper

class UserDocsPathHelper(
    override val appContext: Context
) : IDocsPathHelper {

    companion object {
        private const val BASE_PATH = "docs/ilock_user/"
        private const val INDEX_PAGE = "index.html"

        private const val ASSETS_PATH = "file:///android_asset/"
    }

    @Throws(IOException::class)
    override fun getDocsPagePath(pageName: String, twoLiteralLanguageCode: String): String {

        // For example, page "setup" and language "en" give docs/ilock_user/en/setup/index.html.
        val pagePath = "$BASE_PATH$twoLiteralLanguageCode/$pageName/$INDEX_PAGE"
        // Opening the asset verifies the page exists; throws IOException otherwise
        appContext.assets.open(pagePath).close()
        return "$ASSETS_PATH$pagePath"
    }
}
