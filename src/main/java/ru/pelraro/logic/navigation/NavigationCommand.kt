/*
 * Carries a resolved intent and hands it to whatever NavigationExecutor is given to start it.
 */
package ru.pelraro.logic.navigation

import android.content.Intent
import ru.pelraro.logic.navigation.executor.NavigationExecutor

/** Opens what a link resolved to. */
class NavigationCommand(private val intent: Intent) {

    fun execute(executor: NavigationExecutor<*>) = executor.start(intent)
}
