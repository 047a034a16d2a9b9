/*
 * Implemented by MailboxActivity, which shows the error's message as a long toast.
 */
package ru.pelraro.logic.content

/** Shows the user an error that a part of the screen reports. */
interface ErrorDelegate {
    fun showError(error: Exception)
}
