package ru.fennelor.mobile.widget

import androidx.glance.unit.ColorProvider

/**
 * Палитра виджета, разрешённая под тему и акцентный цвет из настроек приложения ([widgetColors]).
 */
internal class WidgetColors(
    val background: ColorProvider,
    val chip: ColorProvider,
    val onChip: ColorProvider,
    val text: ColorProvider,
    val muted: ColorProvider,
)
