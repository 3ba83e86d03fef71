/*
 * Holds fixed color constants for light and dark themes and maps each accent choice to an
 * AccentPalette of five tones.
 */
package ru.fennelor.mobile.ui.theme

import androidx.compose.ui.graphics.Color
import ru.fennelor.mobile.data.settings.AccentColor

// Исходная сета (СВФУ). Остальные оттенки — в [accentPalette].
val SvfuBlue = Color(0xFF6478E0)
/**
 * SvfuBlueDark and SvfuBlueContainer are the BLUE palette's onContainer and container.
 */
val SvfuBlueDark = Color(0xFF3F4F9E)
val SvfuBlueContainer = Color(0xFFE4E7FB)
/**
 * Holds the same value as SvfuBlue but is a separate constant.
 */
val SvfuAccent = Color(0xFF6478E0)
val SvfuSurfaceTint = Color(0xFFFAFAFA)
val SvfuError = Color(0xFFBA1A1A)
val SvfuErrorContainer = Color(0xFFFFDAD6)

/**
 * SvfuBlueLight is BLUE's darkPrimary. The dark background, surface and error constants that
 * follow belong to no AccentPalette.
 */
val SvfuBlueLight = Color(0xFF8DA0F5)
val SvfuDarkBg = Color(0xFF0B0B10)
val SvfuDarkSurface = Color(0xFF15161C)
val SvfuDarkSurfaceVariant = Color(0xFF1E1F29)
val SvfuDarkOnSurfaceVariant = Color(0xFF8A8EA3)
val SvfuDarkErrorContainer = Color(0xFF4A1515)

/**
 * Оттенки для выбранного акцента. Контейнеры в тёмной палитре — тёмные приглушённые тона
 * подходящего цвета.
 */
fun accentPalette(accent: AccentColor): AccentPalette = when (accent) {
    // The when has no else branch, so a new AccentColor value will not compile until it gets a
    // palette here.
    AccentColor.BLUE -> AccentPalette(
        primary = SvfuBlue,
        onContainer = SvfuBlueDark,
        container = SvfuBlueContainer,
        darkPrimary = SvfuBlueLight,
        darkContainer = Color(0xFF2A2C3C),
    )
    // The other accents use literal colors throughout. BLUE reuses the named constants for all
    // fields except darkContainer.
    AccentColor.RED -> AccentPalette(
        primary = Color(0xFFD9505C),
        onContainer = Color(0xFF8F2633),
        container = Color(0xFFFBE3E5),
        darkPrimary = Color(0xFFF58B95),
        darkContainer = Color(0xFF3C2629),
    )
    AccentColor.PURPLE -> AccentPalette(
        primary = Color(0xFF8E5BD9),
        onContainer = Color(0xFF5A3194),
        container = Color(0xFFEFE5FB),
        darkPrimary = Color(0xFFBE98F5),
        darkContainer = Color(0xFF32283F),
    )
    AccentColor.GREEN -> AccentPalette(
        primary = Color(0xFF2F9D62),
        onContainer = Color(0xFF1B6540),
        container = Color(0xFFDDF2E6),
        darkPrimary = Color(0xFF72D29E),
        darkContainer = Color(0xFF1F3329),
    )
}
