/*
 * Detaches the presenter's drop-task observer from the connection live data.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

internal suspend fun AddKeyAutoPresenter.removeDropTaskObserver() {
    iLockConnectionLiveData.removeObserver(dropTaskConnectionObserver)
}
