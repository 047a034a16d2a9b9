/*
 * Defines the bonus list contract: a presenter that loads bonuses for a mailbox and can drop its
 * view, and a view that renders one of three states.
 */
package ru.pelraro.ui.bonus.presenter

import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.ui.bonus.model.Bonus

interface BonusListPresenter {

    fun loadBonuses(mailboxContext: MailboxContext)

    fun detachView()

    sealed class ViewState {
        object Loading : ViewState()
        object Error : ViewState()
        data class Success(val data: List<Bonus>) : ViewState()
    }

    interface BonusView {
        fun render(viewState: ViewState)
    }

}
