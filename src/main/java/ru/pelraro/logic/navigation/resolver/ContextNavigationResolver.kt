/*
 * Builds a VIEW intent for the link and returns a command only when the package manager finds an
 * activity for it; otherwise null lets the next step try.
 */
package ru.pelraro.logic.navigation.resolver

import android.content.Context
import android.content.Intent
import android.net.Uri
import ru.pelraro.logic.navigation.NavigationCommand
import ru.pelraro.logic.navigation.NavigationStep

/** Resolves a link only when an installed activity can view it. */
class ContextNavigationResolver(private val context: Context) : NavigationStep {

    override fun resolve(link: String): NavigationCommand? {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        return if (intent.resolveActivity(context.packageManager) != null) NavigationCommand(intent) else null
    }
}
