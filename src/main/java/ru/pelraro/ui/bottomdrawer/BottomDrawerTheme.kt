/*
 * Gives the style resource for the bottom drawer dialog.
 */
package ru.pelraro.ui.bottomdrawer

import com.my.mail.R

object BottomDrawerTheme {

    /** An AppCompat bottom sheet dialog style that fills the window. */
    fun getDialogTheme() = R.style.BottomDrawerDialog
}
