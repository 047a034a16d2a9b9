/*
 * Drives the bonus screen: it brackets the bonus manager's start and stop with view lifecycle
 * hooks, and it refreshes the shown bonuses whenever the current account changes. subscribe must
 * be called before account-change events are registered with the event executor built for this
 * presenter.
 */
package ru.pelraro.ui.bonus.presenter

import ru.pelraro.auth.AccountManager
import ru.pelraro.events.EventExecutorFactory
import ru.pelraro.logic.bonus.BonusManager
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.event.CurrentAccountObserverEvent

class BonusScreenPresenter(private val view: BonusScreenContract.View,
                           private val analytics: BonusScreenContract.Analytics,
                           private val bonusManager: BonusManager,
                           eventExecutorFactory: EventExecutorFactory<BonusScreenPresenter>,
                           override val dataManager: DataManager,
                           override val accountManager: AccountManager) : CurrentAccountObserverEvent.AccountListener, BonusScreenContract {

    private val eventExecutor = eventExecutorFactory.create(this)

    override fun subscribe() {
        eventExecutor.register(CurrentAccountObserverEvent::class.java, {CurrentAccountObserverEvent(it)})
    }

    override fun onStart() {
        view.beforeStart()
        bonusManager.start()
        view.afterStart()
    }

    /**
     * The login, domain and token are ignored; the view is rebuilt from whatever the bonus manager
     * holds at that moment.
     */
    override fun onAccountChanged(login: String, domain: String?, token: String?) {
        if (bonusManager.hasBonuses()) {
            view.showBonuses(bonusManager.getBonuses())
        } else {
            view.showNoBonuses()
        }
    }

    override fun onStop() {
        view.beforeStop()
        view.release()
        analytics.logScreenClosed()
        bonusManager.stop()
    }

}
