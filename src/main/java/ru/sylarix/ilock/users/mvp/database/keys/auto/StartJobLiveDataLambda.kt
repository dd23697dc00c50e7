/*
 * Each call builds a new MediatorLiveData that republishes the presenter's homePageError whenever
 * any of six presenter sources changes: scanner requirements, nearby devices, permissions, lock
 * connection, background-work preference and door sequence state.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

import androidx.lifecycle.MediatorLiveData

internal class StartJobLiveDataLambda(private val presenter: AddKeyAutoPresenter): () -> MediatorLiveData<String> {
    override fun invoke(): MediatorLiveData<String> {
        val liveData = MediatorLiveData<String>()
        liveData.value = null
        // Callbacks ignore the emitted value and re-read homePageError, and MediatorLiveData
        // forwards source changes only while it has active observers.
        liveData.addSource(presenter.scannerRequirementsLiveData) {
            liveData.value = presenter.homePageError
        }
        liveData.addSource(presenter.nearbyDevicesLiveData){
            liveData.value = presenter.homePageError
        }
        liveData.addSource(presenter.providePermissionsLiveData()){
            liveData.value = presenter.homePageError
        }
        liveData.addSource(presenter.iLockConnectionLiveData){
            liveData.value = presenter.homePageError
        }
        liveData.addSource(presenter.workInBackgroundPreference){
            liveData.value = presenter.homePageError
        }
        liveData.addSource(presenter.doorSequence.stateLiveData) {
            liveData.value = presenter.homePageError
        }
        return liveData
    }
}
