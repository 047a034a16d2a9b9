/*
 * Reads the app's accounts, their cached auth tokens and their stored user values from Android's
 * account store; every lookup builds an Account from the login and ACCOUNT_TYPE, so a login
 * matches only accounts of that type.
 */
package ru.pelraro.auth

import android.accounts.Account
import android.content.Context

/** The app's accounts in Android's account store. */
class AccountManager(context: Context) {

    private val store = android.accounts.AccountManager.get(context)

    fun getLogins(): List<String> = store.getAccountsByType(ACCOUNT_TYPE).map { it.name }

    /**
     * peekAuthToken reads only the cached token and never prompts, giving null when none is
     * stored.
     */
    fun getAuthToken(login: String): String? = store.peekAuthToken(account(login), TOKEN_TYPE)

    fun getUserData(login: String, key: String): String? = store.getUserData(account(login), key)

    private fun account(login: String) = Account(login, ACCOUNT_TYPE)

    companion object {
        const val ACCOUNT_TYPE = "com.my.mail"
        const val TOKEN_TYPE = "mail"
    }
}
