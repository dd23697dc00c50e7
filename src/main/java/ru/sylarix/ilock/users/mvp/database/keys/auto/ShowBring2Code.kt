/*
 * Publishes the waiting-for-code UI state for step 1 with strBring2.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

internal suspend fun AddKeyAutoPresenter.showBring2Code() {
    uiLiveData.value = AddKeyAutoContract.UIState.AwaitingCode(
        1,
        strBring2,
        null
    )
}
