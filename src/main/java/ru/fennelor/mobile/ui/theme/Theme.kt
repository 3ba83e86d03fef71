/*
 * Builds the app's Material 3 theme from the global ThemeState selection. isAppInDarkTheme turns
 * the stored mode into a dark or light flag, and it follows the system setting only in SYSTEM
 * mode. SvfuMobileTheme then picks darkColors or lightColors with the current accent palette. OLED
 * mode turns background and surface black. applyStartingWindowTheme sends the same mode to
 * UiModeManager so the starting window matches.
 */
package ru.fennelor.mobile.ui.theme

import android.app.UiModeManager
import android.content.Context
import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import ru.fennelor.mobile.data.settings.ThemeMode

/**
 * The accent fills the primary, secondary and container slots, and text on primary is fixed white.
 */
private fun lightColors(a: AccentPalette) = lightColorScheme(
    primary = a.primary,
    onPrimary = Color.White,
    primaryContainer = a.container,
    onPrimaryContainer = a.onContainer,
    secondary = a.primary,
    onSecondary = Color.White,
    background = SvfuSurfaceTint,
    onBackground = Color(0xFF16171F),
    surface = Color.White,
    onSurface = Color(0xFF16171F),

    surfaceVariant = a.container,
    onSurfaceVariant = Color(0xFF73768A),
    error = SvfuError,
    errorContainer = SvfuErrorContainer,
    outline = Color(0xFFE9E9EF),
    outlineVariant = Color(0xFFE9E9EF),
)

/**
 * oled only changes background and surface to pure black, and every other dark color is shared
 * with plain dark mode.
 */
private fun darkColors(a: AccentPalette, oled: Boolean = false) = darkColorScheme(
    primary = a.darkPrimary,
    onPrimary = SvfuDarkBg,
    primaryContainer = a.darkContainer,
    onPrimaryContainer = a.darkPrimary,
    secondary = a.darkPrimary,
    onSecondary = SvfuDarkBg,
    background = if (oled) Color.Black else SvfuDarkBg,
    onBackground = Color(0xFFF2F3F8),
    surface = if (oled) Color.Black else SvfuDarkSurface,
    onSurface = Color(0xFFF2F3F8),

    surfaceVariant = SvfuDarkSurfaceVariant,
    onSurfaceVariant = SvfuDarkOnSurfaceVariant,
    error = Color(0xFFFF8A80),
    errorContainer = SvfuDarkErrorContainer,
    outline = SvfuDarkSurfaceVariant,
    outlineVariant = SvfuDarkSurfaceVariant,
)

/** Sets the application night mode from [mode] so the starting window matches the chosen theme (API 31+). */
fun applyStartingWindowTheme(context: Context, mode: ThemeMode) {
    // setApplicationNightMode exists only from API 31, so older devices skip it and keep only the
    // Compose-side theme.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
    val uiModeManager = context.getSystemService(UiModeManager::class.java) ?: return
    val nightMode = when (mode) {
        ThemeMode.LIGHT -> UiModeManager.MODE_NIGHT_NO
        // The platform has no black variant, so OLED maps to plain night mode.
        ThemeMode.DARK, ThemeMode.OLED -> UiModeManager.MODE_NIGHT_YES
        ThemeMode.SYSTEM -> UiModeManager.MODE_NIGHT_AUTO
    }
    // runCatching swallows any failure, which leaves the previous night mode in place.
    runCatching { uiModeManager.setApplicationNightMode(nightMode) }
}

@Composable
fun isAppInDarkTheme(): Boolean {
    return when (ThemeState.mode.value) {
        ThemeMode.SYSTEM -> isSystemInDarkTheme()
        ThemeMode.LIGHT -> false
        ThemeMode.DARK, ThemeMode.OLED -> true
    }
}

@Composable
fun SvfuMobileTheme(
    darkTheme: Boolean = isAppInDarkTheme(),
    content: @Composable () -> Unit,
) {
    val accent = accentPalette(ThemeState.accent.value)
    MaterialTheme(
        colorScheme = if (darkTheme) darkColors(accent, oled = ThemeState.mode.value == ThemeMode.OLED)
        else lightColors(accent),
        typography = SvfuTypography,
        content = content,
    )
}
