/*
 * Tries the steps in list order and completes the observable before returning, so a later observe
 * still receives the command.
 */
package ru.pelraro.logic.navigation

import ru.pelraro.mailbox.cmd.CommandObservable

class NavigationService {

    /** The command of the first step that resolves the link, or null when none does. */
    fun resolve(link: String, steps: List<NavigationStep>): CommandObservable<NavigationCommand> =
        CommandObservable<NavigationCommand>().apply { done(steps.firstNotNullOfOrNull { it.resolve(link) }) }
}
