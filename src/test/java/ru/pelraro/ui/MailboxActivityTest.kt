/*
 * Walks the mailbox screen from start to finish: the cloud usage line, the sticker drawer and the
 * bonus screen. It relies on the shared fixtures to seed one account and one bonus, and on the
 * sticker packs bundled with the app to fill the drawer.
 */
package ru.pelraro.ui

import android.os.Looper
import android.view.View
import com.my.mail.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.pelraro.addAccount
import ru.pelraro.addBonus
import ru.pelraro.finishCommands
import ru.pelraro.texts
import ru.pelraro.ui.bonus.BonusActivity

/**
 * Robolectric provides the Android framework, the account store and the app database used here.
 */
@RunWith(RobolectricTestRunner::class)
class MailboxActivityTest {

    @Test
    fun showsTheCloudAndOpensStickersAndBonuses() {
        val context = RuntimeEnvironment.getApplication()
        // Usage is shown in decimal kilobytes, so 1024 bytes reads as 1.0 kB and 4096 bytes as 4.1
        // kB.
        addAccount(context, "a@mail.example", "token", 1024, 4096)
        addBonus(context, "a@mail.example", "Coffee", true)
        // The activity is built without an intent, which is enough for the mailbox screen.
        val activity = Robolectric.buildActivity(MailboxActivity::class.java).setup().get()
        // The screen's texts are expected in this order: the cloud row, then the Bonuses and
        // Stickers buttons.
        assertEquals(listOf("a@mail.example: 1.0 kB of 4.1 kB used", "Bonuses", "Stickers"),
            texts(activity.findViewById(android.R.id.content)!!))

        activity.findViewById<View>(R.id.stickers)!!.performClick()
        // The main looper is idled so the drawer dialog is shown before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Only the drawer's rows are read, one per pack, so the eight bundled packs give eight
        // rows.
        val packs = texts(ShadowDialog.getLatestDialog().findViewById(R.id.bottom_sheet_drawer)!!)
        assertEquals(8, packs.size)
        // The seventh row is the pack with 60 stickers, matching the bundled data.
        assertEquals("agent_157: 60 stickers", packs[6])

        activity.findViewById<View>(R.id.bonuses)!!.performClick()
        // The Bonuses button starts an activity instead of a dialog; Robolectric only records the
        // intent, so the screen is built from it next.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(BonusActivity::class.java.name, started.component!!.className)
        val bonuses = Robolectric.buildActivity(BonusActivity::class.java, started).setup().get()
        // The bonus list loads in the background, so it appears only after the commands are
        // drained.
        finishCommands(context)
        assertEquals(listOf("Coffee"), texts(bonuses.findViewById(android.R.id.content)!!))
    }
}
