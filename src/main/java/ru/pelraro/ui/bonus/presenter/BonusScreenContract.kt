/*
 * Defines the bonus screen presenter's calls and the view and analytics roles that BonusActivity
 * fills; the view gets hooks around start and stop.
 */
package ru.pelraro.ui.bonus.presenter

import ru.pelraro.ui.bonus.model.Bonus

interface BonusScreenContract {

    fun subscribe()

    fun onStart()

    fun onStop()

    interface View {
        fun beforeStart()
        fun afterStart()
        fun showBonuses(bonuses: List<Bonus>)
        fun showNoBonuses()
        fun beforeStop()
        fun release()
    }

    interface Analytics {
        fun logScreenClosed()
    }
}
