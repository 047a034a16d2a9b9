/*
 * Bridges DataManager's account observer to an AccountListener, adding the domain part of the
 * login and the cached auth token on each notice.
 */
package ru.pelraro.logic.event

import ru.pelraro.auth.AccountManager
import ru.pelraro.events.EventExecutorFactory
import ru.pelraro.logic.content.DataManager

/** Tells its listener the current account once started, and again at every change of it. */
class CurrentAccountObserverEvent(private val listener: AccountListener) : EventExecutorFactory.Event {

    interface AccountListener {
        val dataManager: DataManager
        val accountManager: AccountManager

        fun onAccountChanged(login: String, domain: String?, token: String?)
    }

    override fun start() {
        // The domain is what follows the first '@': "a@b" gives "b", "a@b@c" gives "b@c", and a
        // login without '@' gives null.
        listener.dataManager.observeCurrentAccount { login ->
            val domain = if ('@' in login) login.substringAfter('@') else null
            listener.onAccountChanged(login, domain, listener.accountManager.getAuthToken(login))
        }
    }
}
