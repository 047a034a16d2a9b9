/*
 * Launches the real mailbox screen under Robolectric for a hand-picked account and prints what it
 * shows, so the app can be run and looked at without a device. The account and bonuses go in first
 * through the shared helpers, because the activity reads them while it is being set up. An
 * optional click then follows one of two paths: if it starts an activity, that activity is built
 * and its background commands are drained before printing; if it starts nothing, the newest dialog
 * is printed instead.
 */
package ru.pelraro

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.pelraro.ui.MailboxActivity

/**
 * Starts the app here, under Robolectric, its host (see README): puts the account given by -Dlogin,
 * -Dtoken, -Dused and -Dtotal into Android's account store, as sign-in does on a phone, launches
 * MailboxActivity as Android would and prints what the screen shows. -Dbonuses=A,B stores active
 * bonuses for it, as the app's sync would. -Dclick=Stickers or
 * -Dclick=Bonuses then presses that button and prints what it opens.
 */
@RunWith(RobolectricTestRunner::class)
class MailboxStart {

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        // The login is the only property that must be given; without it the run stops with this
        // message.
        val login = System.getProperty("login") ?: error("Give the account: -Dlogin=... (see README)")
        // Token, used and total may each be left out and are then not stored; a used or total
        // value that is not a whole number makes toLong throw before anything launches.
        addAccount(context, login, System.getProperty("token"),
            System.getProperty("used")?.toLong(), System.getProperty("total")?.toLong())
        // Each comma-separated title becomes its own active bonus for this login, so
        // "-Dbonuses=A,B" stores two rows.
        System.getProperty("bonuses")?.split(',')?.forEach { addBonus(context, login, it, true) }
        // The package's own launcher intent is used so that the activity starts with the same
        // intent a home-screen tap would give; the `!!` throws if the package declares no launcher
        // activity.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // setup() takes the activity through create, start and resume, so the screen is fully
        // built before it is printed.
        val mailbox = Robolectric.buildActivity(MailboxActivity::class.java, launch).setup().get()
        print("Mailbox", mailbox)

        // With no click property the run ends after printing the mailbox.
        val click = System.getProperty("click") ?: return
        // Android matches the button text without regard to case, and single() throws unless
        // exactly one view on the screen matches.
        ArrayList<View>().also { mailbox.window.decorView.findViewsWithText(it, click, View.FIND_VIEWS_WITH_TEXT) }
            .single().performClick()
        // Advancing the main looper by one second runs whatever the click posted, including
        // delayed work such as a dialog being shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A null here means the click opened no activity, and the only other outcome handled is a
        // dialog.
        val started: Intent? = shadowOf(mailbox).nextStartedActivity
        if (started == null) {
            // The newest dialog's whole window is printed, since its content is not under
            // android.R.id.content of the activity.
            println("$click:\n  " + texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString("\n  "))
        } else {
            // Robolectric records the started intent but does not launch it, so the activity is
            // built here from the class named in the intent.
            @Suppress("UNCHECKED_CAST")
            val activity = Robolectric.buildActivity(
                Class.forName(started.component!!.className) as Class<Activity>, started).setup().get()
            // The new screen loads its data through background commands, so they are drained
            // before its texts are read.
            finishCommands(context)
            print(click, activity)
        }
    }

    /**
     * Prints the title and then each text on the screen, one per indented line.
     */
    private fun print(title: String, activity: Activity) =
        println("$title:\n  " + texts(activity.findViewById(android.R.id.content)).joinToString("\n  "))
}
