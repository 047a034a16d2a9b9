/*
 * Looks up the platform's status_bar_height dimension by name; an id of 0 means not found, which
 * gives 0 pixels.
 */
package ru.pelraro.utils.immerse

import android.content.Context

object ImmerseUtils {

    /** The status bar's height in pixels, or 0 when the platform defines none. */
    fun getStatusBarHeight(context: Context): Int {
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
    }
}
