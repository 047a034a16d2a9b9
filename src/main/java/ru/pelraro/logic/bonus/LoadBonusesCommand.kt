/*
 * Queries the bonus table for one login, ordered by _id, and turns each row into a Bonus; it runs
 * as a DatabaseCommands.Command or directly, as BonusManager does.
 */
package ru.pelraro.logic.bonus

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import ru.pelraro.data.cmd.database.DatabaseCommands
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.ui.bonus.model.Bonus

/** Reads the bonuses of the mailbox's account, only the active ones when onlyActive is set. */
class LoadBonusesCommand(
    override val context: Context,
    private val mailboxContext: MailboxContext,
    private val onlyActive: Boolean
) : DatabaseCommands.Command {

    override fun onExecute(db: SQLiteDatabase): List<Bonus> {
        val selection = if (onlyActive) "login = ? AND active = 1" else "login = ?"
        db.query("bonus", arrayOf("title", "active"), selection, arrayOf(mailboxContext.login),
                null, null, "_id").use { cursor ->
            val bonuses = ArrayList<Bonus>()
            while (cursor.moveToNext()) {
                // Columns follow the projection, with 0 as title and 1 as active; only an active
                // value of 1 makes isActive true.
                bonuses.add(Bonus(cursor.getString(0), cursor.getInt(1) == 1))
            }
            return bonuses
        }
    }
}
