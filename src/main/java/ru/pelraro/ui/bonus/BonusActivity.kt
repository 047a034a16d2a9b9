/*
 * Shows the bonus screen as a single list whose text rows both presenters drive.
 * BonusScreenPresenter is built with this activity as view and analytics, with the shared
 * BonusManager, DataManager and AccountManager, and is called from onStart and onStop.
 * BonusListPresenterImpl gets this activity as its BonusView and loads the current mailbox's
 * bonuses once at creation.
 */
package ru.pelraro.ui.bonus

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.my.mail.R
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.auth.AccountManager
import ru.pelraro.events.EventExecutorFactory
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.content.DataManager
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.presenter.BonusListPresenter
import ru.pelraro.ui.bonus.presenter.BonusListPresenterImpl
import ru.pelraro.ui.bonus.presenter.BonusScreenContract
import ru.pelraro.ui.bonus.presenter.BonusScreenPresenter
import ru.pelraro.utils.Locator

/** The bonus screen: one list, driven by both of its presenters. */
class BonusActivity : Activity(), BonusScreenContract.View, BonusScreenContract.Analytics,
    BonusListPresenter.BonusView {

    private lateinit var items: ArrayAdapter<String>
    private lateinit var screenPresenter: BonusScreenPresenter
    private lateinit var listPresenter: BonusListPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // simple_list_item_1 shows each string as one text row.
        items = ArrayAdapter(this, android.R.layout.simple_list_item_1)
        setContentView(ListView(this).also { it.adapter = items })
        val locator = Locator.from(this)
        val dataManager = locator.locate(DataManager::class.java)
        screenPresenter = BonusScreenPresenter(this, this, locator.locate(BonusManager::class.java),
            EventExecutorFactory(), dataManager, locator.locate(AccountManager::class.java))
        listPresenter = BonusListPresenterImpl(this, this)
        // With no current account nothing is loaded, and the list stays empty until a presenter
        // shows something.
        dataManager.mailboxContext?.let { listPresenter.loadBonuses(it) }
    }

    override fun onStart() {
        super.onStart()
        screenPresenter.onStart()
        // The first account event finds the bonuses started; later calls register nothing new.
        screenPresenter.subscribe()
    }

    override fun onStop() {
        // The presenter hears of the stop before the platform's onStop.
        screenPresenter.onStop()
        super.onStop()
    }

    private fun show(texts: List<String>) {
        // Clearing first means each state replaces the rows rather than appending to them.
        items.clear()
        items.addAll(texts)
    }

    /**
     * A Success with an empty list shows the no_bonuses text; otherwise there is one row per
     * title, in the order given.
     */
    override fun render(viewState: BonusListPresenter.ViewState) = when (viewState) {
        BonusListPresenter.ViewState.Loading -> show(listOf(getString(R.string.loading)))
        BonusListPresenter.ViewState.Error -> show(listOf(getString(R.string.error)))
        is BonusListPresenter.ViewState.Success ->
            if (viewState.data.isEmpty()) showNoBonuses() else showBonuses(viewState.data)
    }

    override fun showBonuses(bonuses: List<Bonus>) = show(bonuses.map { it.title })

    override fun showNoBonuses() = show(listOf(getString(R.string.no_bonuses)))

    /**
     * These screen hooks need no work here.
     */
    override fun beforeStart() = Unit

    override fun afterStart() = Unit

    override fun beforeStop() = Unit

    /**
     * Releasing the screen's view detaches the list presenter, which ties the two presenters
     * together.
     */
    override fun release() = listPresenter.detachView()

    /**
     * The event has no parameters, so AnalyticsTracker logs "BonusScreen_Closed {}".
     */
    override fun logScreenClosed() = AnalyticsTracker.from(this).sendEvent("BonusScreen_Closed", emptyMap())
}
