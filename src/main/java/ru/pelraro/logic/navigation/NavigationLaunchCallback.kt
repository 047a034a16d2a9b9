/*
 * Observes a resolve and starts the resulting command on the executor it holds; a null result
 * starts nothing, and cancellation and errors produce no action.
 */
package ru.pelraro.logic.navigation

import ru.pelraro.logic.navigation.executor.NavigationExecutor
import ru.pelraro.mailbox.cmd.CommandObservable

/** Executes the command that a resolve gives; nothing when none resolved. */
class NavigationLaunchCallback(private val executor: NavigationExecutor<*>) :
    CommandObservable.Callback<NavigationCommand> {

    override fun onDone(result: NavigationCommand?) {
        result?.execute(executor)
    }

    override fun onCancelled() {
    }

    override fun onError(e: Exception) {
    }
}
