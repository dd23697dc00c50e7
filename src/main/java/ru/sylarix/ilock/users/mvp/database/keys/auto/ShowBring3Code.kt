/*
 * Publishes the waiting-for-code UI state for step 2 with strBring3.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

internal suspend fun AddKeyAutoPresenter.showBring3Code() {
    uiLiveData.value = AddKeyAutoContract.UIState.AwaitingCode(
        2,
        strBring3,
        null
    )
}
