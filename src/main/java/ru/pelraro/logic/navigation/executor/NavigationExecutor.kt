/*
 * Implemented by ActivityNavigationBuilder, which starts each intent from an activity.
 */
package ru.pelraro.logic.navigation.executor

import android.content.Intent

/** Starts navigation intents from its host T. */
interface NavigationExecutor<T> {
    fun start(intent: Intent)
}
