/*
 * Reads the current account's active bonuses straight from MailDatabase on the calling thread,
 * gated by a started flag that start and stop toggle; with the flag off or no current mailbox, it
 * returns an empty list without touching the database.
 */
package ru.pelraro.logic.bonus

import android.content.Context
import ru.pelraro.data.cmd.database.MailDatabase
import ru.pelraro.logic.content.DataManager
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.utils.Locator

/** The active bonuses of the current account, available between start and stop. */
class BonusManager(private val context: Context) {

    private val locator = Locator.from(context)
    private var started = false

    fun start() {
        started = true
    }

    fun stop() {
        started = false
    }

    /**
     * Runs the whole query just to test for emptiness.
     */
    fun hasBonuses() = getBonuses().isNotEmpty()

    fun getBonuses(): List<Bonus> {
        val mailbox = locator.locate(DataManager::class.java).mailboxContext
        if (!started || mailbox == null) return emptyList()
        val db = locator.locate(MailDatabase::class.java).readableDatabase
        return LoadBonusesCommand(context, mailbox, true).onExecute(db)
    }
}
