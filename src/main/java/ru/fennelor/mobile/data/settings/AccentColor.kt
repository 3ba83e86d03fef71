package ru.fennelor.mobile.data.settings

/** Выбираемый цвет акцента интерфейса. */
enum class AccentColor { BLUE, RED, PURPLE, GREEN }
