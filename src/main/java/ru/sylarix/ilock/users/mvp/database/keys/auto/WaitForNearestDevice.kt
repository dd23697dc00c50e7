/*
 * Delegates to waitForAvailableDevice with a fixed string and returns its result.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

internal suspend fun AddKeyAutoPresenter.waitForNearestDevice()
        = waitForAvailableDevice("iLock")
