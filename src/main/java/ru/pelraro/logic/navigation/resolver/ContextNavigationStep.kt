/*
 * Wraps any link in a VIEW intent without checking for a handler, so when placed last in a step
 * list, resolve never completes with null.
 */
package ru.pelraro.logic.navigation.resolver

import android.content.Context
import android.content.Intent
import android.net.Uri
import ru.pelraro.logic.navigation.NavigationCommand
import ru.pelraro.logic.navigation.NavigationStep

/** The last resort: always opens the link in the navigator. */
class ContextNavigationStep(context: Context) : NavigationStep {

    override fun resolve(link: String) = NavigationCommand(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
}
