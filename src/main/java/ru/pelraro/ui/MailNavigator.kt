package ru.pelraro.ui

/** Opens the app's screens; the mailbox screen implements it. */
interface MailNavigator {

    /** Opens the cloud home of the current account. */
    fun showCloud()
}
