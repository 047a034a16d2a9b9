/*
 * Tracks the current account for the app: a login set here wins, and otherwise it is the first
 * login in the account store, read afresh on every access. setCurrentAccount stores the login and
 * notifies observers; mailboxContext wraps the same login.
 */
package ru.pelraro.logic.content

import android.content.Context
import ru.pelraro.auth.AccountManager
import ru.pelraro.utils.Locator

/** The current account: the first of the app's accounts until one is set. */
class DataManager(context: Context) {

    private val accountManager = Locator.from(context).locate(AccountManager::class.java)
    private val observers = mutableListOf<(String) -> Unit>()
    private var current: String? = null

    val currentAccount: String?
        get() = current ?: accountManager.getLogins().firstOrNull()

    val mailboxContext: MailboxContext?
        get() = currentAccount?.let { MailboxContext(it) }

    fun setCurrentAccount(login: String) {
        current = login
        // Observers run on a copy of the list, in registration order, on the caller's thread.
        observers.toList().forEach { it(login) }
    }

    /** Tells the observer the current account now, if there is one, and at every change. */
    fun observeCurrentAccount(observer: (String) -> Unit) {
        observers.add(observer)
        currentAccount?.let(observer)
    }
}
