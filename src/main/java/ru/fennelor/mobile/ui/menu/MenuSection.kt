package ru.fennelor.mobile.ui.menu

/**
 * A titled group of menu rows, shown in list order.
 */
internal data class MenuSection(val title: String, val entries: List<MenuEntry>)
