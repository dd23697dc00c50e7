package ru.sylarix.ilock.services.http.ikeybase.share.dto

/**
 * A model the share server keeps; its JSON names its kind in the "class" field.
 */
interface IJModel
