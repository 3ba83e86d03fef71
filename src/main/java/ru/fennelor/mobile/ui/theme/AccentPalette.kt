package ru.fennelor.mobile.ui.theme

import androidx.compose.ui.graphics.Color

/** Сета оттенков, зависящая от выбранного акцента. */
data class AccentPalette(
    val primary: Color,
    val onContainer: Color,
    val container: Color,
    val darkPrimary: Color,
    val darkContainer: Color,
)
