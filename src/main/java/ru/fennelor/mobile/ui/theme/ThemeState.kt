package ru.fennelor.mobile.ui.theme

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import ru.fennelor.mobile.data.settings.AccentColor
import ru.fennelor.mobile.data.settings.ThemeMode

/**
 * Global user theme selection stored as a Compose state holder.
 *
 * When `mode` is SYSTEM the dark theme follows `isSystemInDarkTheme()`;
 * otherwise the explicitly selected mode is used.
 */
object ThemeState {
    /**
     * Defaults stay SYSTEM and BLUE until assigned; writing .value recomposes every composable
     * that reads it.
     */
    var mode: MutableState<ThemeMode> = mutableStateOf(ThemeMode.SYSTEM)
    var accent: MutableState<AccentColor> = mutableStateOf(AccentColor.BLUE)
}
