/*
 * Tests the bonus list presenter: it renders Loading at once, then the account's active bonuses or
 * an error, delivered on the main thread, and nothing more once its view is detached. The
 * recording view keeps every state in order. The bonus rows stored before each test let the same
 * data cover a filter on account and on active flag, both through the presenter and by running its
 * load command directly.
 */
package ru.pelraro.ui.bonus.presenter

import android.os.Looper
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ru.pelraro.addBonus
import ru.pelraro.arbiter.CommandExecutors
import ru.pelraro.data.cmd.database.MailDatabase
import ru.pelraro.finishCommands
import ru.pelraro.logic.bonus.LoadBonusesCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.presenter.BonusListPresenter.ViewState
import ru.pelraro.utils.Locator

@RunWith(RobolectricTestRunner::class)
class BonusListPresenterImplTest {

    /**
     * Robolectric gives each test a new application and database, so the rows stored in
     * storeBonuses do not pile up across tests.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val rendered = mutableListOf<ViewState>()
    private val presenter = BonusListPresenterImpl(object : BonusListPresenter.BonusView {
        override fun render(viewState: ViewState) {
            rendered += viewState
        }
    }, context)
    /**
     * A getter, so the database is looked up from the locator on every use.
     */
    private val database get() = Locator.from(context).locate(MailDatabase::class.java)

    @Before
    fun storeBonuses() {
        // Two bonuses for the first account, one of them inactive, and an active one for a second
        // account, so the filters on account and on the active flag can each be seen.
        addBonus(context, "a@mail.example", "Coffee", true)
        addBonus(context, "a@mail.example", "Cinema", false)
        addBonus(context, "b@mail.example", "Taxi", true)
    }

    @Test
    fun rendersLoadingThenTheActiveBonusesOnTheMainThread() {
        presenter.loadBonuses(MailboxContext("a@mail.example"))
        // Only the executor is waited for here; the main looper is left alone so that the test can
        // look at the state before the result is delivered.
        val latch = CountDownLatch(1)
        CommandExecutors.getExecutor(context).execute { latch.countDown() }
        latch.await()
        // Loading is already rendered while the result is still waiting for the main looper.
        assertEquals(listOf(ViewState.Loading), rendered)

        shadowOf(Looper.getMainLooper()).idle()
        // Cinema is left out as inactive and Taxi as another account's bonus, leaving only Coffee.
        assertEquals(listOf(ViewState.Loading, ViewState.Success(listOf(Bonus("Coffee", true)))), rendered)
    }

    @Test
    fun failedCommandRendersErrorAndIsLogged() {
        // Dropping the table makes the load command fail when it queries.
        database.writableDatabase.execSQL("DROP TABLE bonus")
        presenter.loadBonuses(MailboxContext("a@mail.example"))
        finishCommands(context)

        assertEquals(listOf(ViewState.Loading, ViewState.Error), rendered)
        // The failure is also logged with its exception under the presenter's tag.
        assertTrue(ShadowLog.getLogsForTag("BonusListPresenterImpl").any { it.throwable != null })
    }

    @Test
    fun rendersNothingAfterDetach() {
        presenter.loadBonuses(MailboxContext("a@mail.example"))
        // Detaching before the commands finish means the result, when it arrives, is not rendered.
        presenter.detachView()
        finishCommands(context)

        assertEquals(listOf(ViewState.Loading), rendered)
    }

    @Test
    fun loadBonusesCommandReadsTheAccountsBonuses() {
        val db = database.readableDatabase
        // The last argument chooses active bonuses only; with false, every bonus of the account
        // comes back, in the order they were stored.
        val all = LoadBonusesCommand(context, MailboxContext("a@mail.example"), false).onExecute(db)
        val active = LoadBonusesCommand(context, MailboxContext("a@mail.example"), true).onExecute(db)

        assertEquals(listOf(Bonus("Coffee", true), Bonus("Cinema", false)), all)
        assertEquals(listOf(Bonus("Coffee", true)), active)
    }
}
