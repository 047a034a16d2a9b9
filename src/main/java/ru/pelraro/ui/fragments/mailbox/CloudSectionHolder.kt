/*
 * MailboxActivity implements it: add sets the list's adapter, update refreshes it, and remove
 * clears it.
 */
package ru.pelraro.ui.fragments.mailbox

import ru.pelraro.ui.fragments.adapter.CloudInfoAdapter

/** The mailbox screen, which shows the cloud section's adapter. */
interface CloudSectionHolder {
    fun addSection(adapter: CloudInfoAdapter)
    fun updateSection(adapter: CloudInfoAdapter)
    fun removeSection(adapter: CloudInfoAdapter)
}
