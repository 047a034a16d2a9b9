package ru.pelraro.logic.navigation

/** One way to resolve a link into a navigation command. */
interface NavigationStep {

    /** The command that opens the link, or null when this step can't. */
    fun resolve(link: String): NavigationCommand?
}
