/*
 * Groups base MVP interfaces: a View receiving argument bundles, and a Presenter that attaches,
 * subscribes, unsubscribes.
 */
package ru.sylarix.ilock.users.mvp

import android.os.Bundle

class BaseContract {

    /**
     * Базовый интерфейс для View.
     */
    interface View {
        fun onNewArgumentsReceived(args: Bundle)
    }

    interface Presenter<T> {
        fun attach(view: T): Presenter<T>

        fun subscribe()

        fun unsubscribe()
    }
}
