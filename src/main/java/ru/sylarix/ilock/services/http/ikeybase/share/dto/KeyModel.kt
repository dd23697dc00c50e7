package ru.sylarix.ilock.services.http.ikeybase.share.dto

import com.google.gson.annotations.Expose

/**
 * A key as the share server keeps it; the code travels as Base64.
 */
class KeyModel(@Expose val name: String?, @Expose val code: ByteArray?) : IJModel
