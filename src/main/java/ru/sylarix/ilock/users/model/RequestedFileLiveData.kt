package ru.sylarix.ilock.users.model

import android.content.Intent
import androidx.lifecycle.MutableLiveData

class RequestedFileLiveData : MutableLiveData<RequestedFileLiveData.RequestedFile>() {
    companion object {
        /**
         * ID запроса на открытие ключа
         */
        const val OPEN_KEYS = 0
    }

    /**
     * Чистит данные в случае совпадения кода запроса (чтобы каждый компонент мог учитывать только своё)
     */
    fun consume(id: Int): RequestedFile? {
        // A request with another id is left in place for its own consumer.
        return value?.takeIf { it.id == id }
            ?.also {
                // Cleared at once (consume runs on the main thread), so a second consume gets
                // nothing and a request set afterwards is kept.
                value = null
            }
    }

    /**
     * Ивент с данными от пришедшего запроса
     *
     * @param id - Request code
     * @param intent - данные, пришедшие после запроса
     */
    data class RequestedFile(val id: Int, val intent: Intent)
}
