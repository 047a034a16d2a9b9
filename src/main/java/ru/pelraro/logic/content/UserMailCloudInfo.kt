/*
 * Builds an account's cloud usage from two values kept as user data in the account store.
 */
package ru.pelraro.logic.content

import ru.pelraro.auth.AccountManager

/** An account's cloud: the space used and the space in all, in bytes. */
data class UserMailCloudInfo(val login: String, val used: Long, val total: Long) {

    /**
     * A total of 0 counts as full; for example, used 5 of total 5 is full, and used 4 of 5 is not.
     */
    val isFull get() = used >= total

    companion object {
        /** The account's stored values that hold its cloud usage. */
        const val KEY_USED = "cloud_used"
        const val KEY_TOTAL = "cloud_total"

        /** The account's cloud, or null when it has no cloud values stored. */
        fun of(accountManager: AccountManager, login: String): UserMailCloudInfo? {
            val used = accountManager.getUserData(login, KEY_USED) ?: return null
            val total = accountManager.getUserData(login, KEY_TOTAL) ?: return null
            // Stored text that is not a whole number makes toLong throw NumberFormatException.
            return UserMailCloudInfo(login, used.toLong(), total.toLong())
        }
    }
}
