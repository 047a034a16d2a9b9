/*
 * Runs one Command on a given executor and reports through a CommandObservable that execute
 * returns at once, so callers may observe before or after the work ends. The command's return
 * value goes to done, and any exception goes to fail.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.util.concurrent.Executor
import ru.pelraro.mailbox.cmd.CommandObservable
import ru.pelraro.utils.Locator

/** Runs a database command against the app's database; an exception becomes onError. */
class DatabaseCommands private constructor(private val command: Command) {

    interface Command {
        val context: Context

        fun onExecute(db: SQLiteDatabase): Any?
    }

    fun execute(executor: Executor): CommandObservable<Any> {
        val observable = CommandObservable<Any>()
        executor.execute {
            try {
                // Opening the database sits inside the try, so a failure there also reaches
                // onError.
                val database = Locator.from(command.context).locate(MailDatabase::class.java)
                observable.done(command.onExecute(database.readableDatabase))
            } catch (e: Exception) {
                observable.fail(e)
            }
        }
        return observable
    }

    companion object {
        fun wrap(command: Command) = DatabaseCommands(command)
    }
}
