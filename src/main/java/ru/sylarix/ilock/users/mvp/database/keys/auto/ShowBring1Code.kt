/*
 * Publishes the waiting-for-code UI state for step 0 with strBring1.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

internal suspend fun AddKeyAutoPresenter.showBring1Code() {
    uiLiveData.value = AddKeyAutoContract.UIState.AwaitingCode(
        0,
        strBring1,
        null
    )
}
