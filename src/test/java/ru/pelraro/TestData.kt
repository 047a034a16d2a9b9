/*
 * Shared fixtures for the Robolectric tests: they put accounts and bonus rows where the app reads
 * them, wait for the app's background commands to finish, and flatten a view tree into its visible
 * texts. The account and bonus helpers are called before the screen under test is built, and
 * finishCommands after the action whose result is being checked.
 */
package ru.pelraro

import android.accounts.Account
import android.content.ContentValues
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import java.util.concurrent.CountDownLatch
import org.robolectric.Shadows.shadowOf
import ru.pelraro.arbiter.CommandExecutors
import ru.pelraro.auth.AccountManager
import ru.pelraro.data.cmd.database.MailDatabase
import ru.pelraro.logic.content.UserMailCloudInfo
import ru.pelraro.utils.Locator

/** Puts an account into Android's account store, as the app's sign-in does. */
fun addAccount(context: Context, login: String, token: String?, used: Long? = null, total: Long? = null) {
    // This is Android's account store; the app's own AccountManager is used here only for its type
    // constants.
    val store = android.accounts.AccountManager.get(context)
    val account = Account(login, AccountManager.ACCOUNT_TYPE)
    // The account is added without a password or extra data, so only the values set below are
    // stored.
    store.addAccountExplicitly(account, null, null)
    // Each of these values is stored only when it is given, so a null token or usage leaves that
    // entry absent and lets tests cover accounts without it.
    token?.let { store.setAuthToken(account, AccountManager.TOKEN_TYPE, it) }
    // Android account user data holds only strings, so the numbers are stored in decimal text
    // form.
    used?.let { store.setUserData(account, UserMailCloudInfo.KEY_USED, it.toString()) }
    total?.let { store.setUserData(account, UserMailCloudInfo.KEY_TOTAL, it.toString()) }
}

/** Stores a bonus, as the app's sync does. */
fun addBonus(context: Context, login: String, title: String, active: Boolean) {
    // The keys are the column names of the bonus table that the app reads.
    val values = ContentValues().apply {
        put("login", login)
        put("title", title)
        put("active", active)
    }
    // The row goes into the same database instance that the app locates, so the app's own commands
    // see it.
    Locator.from(context).locate(MailDatabase::class.java).writableDatabase.insert("bonus", null, values)
}

/** Waits for the background commands given so far, then runs what they posted to the main thread. */
fun finishCommands(context: Context) {
    // A marker task is queued behind the commands already given, and await blocks the test thread
    // until the executor runs it.
    val latch = CountDownLatch(1)
    CommandExecutors.getExecutor(context).execute { latch.countDown() }
    latch.await()
    // Results that the commands posted back to the main thread run only when the main looper is
    // idled, which is why this step comes after the wait.
    shadowOf(Looper.getMainLooper()).idle()
}

/** The texts that a view shows, an adapter view's rows included, in order. */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is AdapterView<*> -> (0 until view.count).flatMap { texts(view.adapter.getView(it, null, view)) }
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
