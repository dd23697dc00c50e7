package ru.sylarix.ilock.services.http.ikeybase.share.dto

import com.google.gson.annotations.Expose

/**
 * The share server's answer: the stored model and the token that fetches it again.
 */
class Entity<T : IJModel>(@Expose val token: String?, @Expose val model: T?)
