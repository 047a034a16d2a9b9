/*
 * Opens mail.db at schema version 1; SQLiteOpenHelper runs onCreate on the first open of a new
 * file, creating the bonus table that LoadBonusesCommand reads by login and active flag.
 */
package ru.pelraro.data.cmd.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The app's SQLite database. */
class MailDatabase(context: Context) : SQLiteOpenHelper(context, "mail.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE bonus (_id INTEGER PRIMARY KEY, login TEXT NOT NULL, " +
                "title TEXT NOT NULL, active INTEGER NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}
