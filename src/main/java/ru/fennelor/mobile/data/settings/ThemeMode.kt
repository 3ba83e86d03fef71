package ru.fennelor.mobile.data.settings

/**
 * Режим оформления приложения.
 * [SYSTEM][ThemeMode.SYSTEM] следует системной теме.
 */
enum class ThemeMode { SYSTEM, LIGHT, DARK, OLED }
