/*
 * Covers the bonus screen presenter over its start, subscribe and stop cycle, and the event that
 * reports changes of the current account. The presenter shows the current account's bonuses,
 * follows account switches, and on stop calls the view's teardown and then analytics. One call log
 * records view and analytics calls together, so their relative order is checked too. The second
 * test shows what the account event reports for an account with a domain and a token and for one
 * without either.
 */
package ru.pelraro.ui.bonus.presenter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.pelraro.addAccount
import ru.pelraro.addBonus
import ru.pelraro.auth.AccountManager
import ru.pelraro.events.EventExecutorFactory
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.event.CurrentAccountObserverEvent
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.utils.Locator

@RunWith(RobolectricTestRunner::class)
class BonusScreenPresenterTest {

    /**
     * Each test gets a new application from Robolectric, so the accounts and bonus stored below
     * start empty.
     */
    private val context = RuntimeEnvironment.getApplication()
    private val locator = Locator.from(context)
    /**
     * Getters, so these are taken from the locator each time and match what the presenter is
     * given.
     */
    private val dataManager get() = locator.locate(DataManager::class.java)
    private val accountManager get() = locator.locate(AccountManager::class.java)

    @Before
    fun storeAccounts() {
        // The first account has a token and a bonus; "local" has neither a token nor bonuses.
        addAccount(context, "a@mail.example", "token-a")
        addAccount(context, "local", null)
        addBonus(context, "a@mail.example", "Coffee", true)
    }

    @Test
    fun showsTheCurrentAccountsBonusesUntilStopped() {
        // The view and the analytics stub append to the same list, so the order between their
        // calls is checked as well.
        val calls = mutableListOf<String>()
        val view = object : BonusScreenContract.View {
            override fun beforeStart() { calls += "beforeStart" }
            override fun afterStart() { calls += "afterStart" }
            override fun showBonuses(bonuses: List<Bonus>) { calls += bonuses.joinToString { it.title } }
            override fun showNoBonuses() { calls += "no bonuses" }
            override fun beforeStop() { calls += "beforeStop" }
            override fun release() { calls += "release" }
        }
        val analytics = object : BonusScreenContract.Analytics {
            override fun logScreenClosed() { calls += "closed" }
        }
        val bonusManager = locator.locate(BonusManager::class.java)
        val presenter = BonusScreenPresenter(view, analytics, bonusManager, EventExecutorFactory(),
            dataManager, accountManager)

        // Subscribing twice still shows the current account's bonuses only once, as the expected
        // list holds a single "Coffee".
        presenter.onStart()
        presenter.subscribe()
        presenter.subscribe()
        // Switching to an account without bonuses makes the view show its empty state.
        dataManager.setCurrentAccount("local")
        presenter.onStop()

        // On stop the view gets beforeStop and then release, and the screen-closed analytics call
        // comes last.
        assertEquals(listOf("beforeStart", "afterStart", "Coffee", "no bonuses", "beforeStop", "release", "closed"),
            calls)
        // After stop, switching back to the first account leaves the manager reporting no bonuses.
        dataManager.setCurrentAccount("a@mail.example")
        assertFalse(bonusManager.hasBonuses())
    }

    @Test
    fun eventTellsLoginDomainAndToken() {
        val changes = mutableListOf<List<String?>>()
        // The listener supplies the managers the event reads the account from, and starting the
        // event reports the current account at once.
        CurrentAccountObserverEvent(object : CurrentAccountObserverEvent.AccountListener {
            override val dataManager = this@BonusScreenPresenterTest.dataManager
            override val accountManager = this@BonusScreenPresenterTest.accountManager
            override fun onAccountChanged(login: String, domain: String?, token: String?) {
                changes += listOf(login, domain, token)
            }
        }).start()
        dataManager.setCurrentAccount("local")

        // The domain is the part of the login after the at sign; a login without one gives a null
        // domain, and an account stored without a token gives a null token.
        assertEquals(listOf(listOf("a@mail.example", "mail.example", "token-a"), listOf("local", null, null)), changes)
    }
}
