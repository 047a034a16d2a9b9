package ru.pelraro.ui.bonus.model

/** A bonus as the screens show it. */
data class Bonus(val title: String, val isActive: Boolean)
