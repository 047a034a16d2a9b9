/*
 * Decides access from two shared services: DataManager gives the current login, and AccountManager
 * must hold a cached token for it; no account or no cached token means false.
 */
package ru.pelraro.lifecycle

import android.content.Context
import ru.pelraro.auth.AccountManager
import ru.pelraro.logic.content.DataManager
import ru.pelraro.utils.Locator

/** Whether access to the current account is granted: not while it has no auth token. */
class AccessProcessorState(context: Context) {

    private val locator = Locator.from(context)

    fun isAccessGranted(): Boolean {
        val login = locator.locate(DataManager::class.java).currentAccount ?: return false
        return locator.locate(AccountManager::class.java).getAuthToken(login) != null
    }
}
