/*
 * Presents the bonus list by running a bonus-loading command on a command executor and turning its
 * outcome into view states on the main thread. loadBonuses first renders Loading, and then the
 * callback renders Success with the result list, or Error on a non-list result or a failure. The
 * view is held in a nullable field that detachView clears, and every render goes through a safe
 * call, so results that arrive after detach are dropped.
 */
package ru.pelraro.ui.bonus.presenter

import android.content.Context
import ru.pelraro.arbiter.CommandExecutors
import ru.pelraro.data.cmd.database.DatabaseCommands
import ru.pelraro.logic.bonus.LoadBonusesCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.CommandObservable
import ru.pelraro.mailbox.cmd.MainThread
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "BonusListPresenterImpl", logLevel = Level.D)
class BonusListPresenterImpl(
    view: BonusListPresenter.BonusView,
    private val context: Context
) : BonusListPresenter {

    companion object {
        private val log = Log.getLog(BonusListPresenterImpl::class.java)
    }

    private var view: BonusListPresenter.BonusView? = view

    override fun loadBonuses(mailboxContext: MailboxContext) {
        view?.render(BonusListPresenter.ViewState.Loading)
        with(LoadBonusesCommand(this.context, mailboxContext, true)) {
            DatabaseCommands.wrap(this)
                .execute(CommandExecutors.getExecutor(this@BonusListPresenterImpl.context))
                .observe(MainThread.get(), object : CommandObservable.Callback<Any> {
                    override fun onDone(result: Any?) {
                        // Any result that is not a List, including null, is treated as an error.
                        if (result !is List<*>) {
                            log.e("Result is invalid! $result")
                            view?.render(BonusListPresenter.ViewState.Error)
                        } else {
                            // Only the outer type is checked; the elements are assumed to be
                            // Bonus.
                            @Suppress("UNCHECKED_CAST")
                            view?.render(BonusListPresenter.ViewState.Success(result as List<Bonus>))
                        }
                    }

                    // Cancellation only logs and renders no state, so the view keeps showing
                    // Loading.
                    override fun onCancelled() {
                        log.e("CommandGroup has been cancelled")
                    }

                    override fun onError(e: Exception) {
                        log.e("Failed to update bonuses!", e)
                        view?.render(BonusListPresenter.ViewState.Error)
                    }
                })
        }
    }

    override fun detachView() {
        view = null
    }
}
