package ru.fennelor.mobile.ui.menu

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One row of the menu; a tap navigates to [route] in the Menu tab's nested graph.
 */
internal data class MenuEntry(val icon: ImageVector, val title: String, val route: String)
