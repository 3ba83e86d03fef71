/*
 * Renders the menu screen in the nested host, sending its navigation requests to that host and
 * passing login requests up unchanged.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.menu.MenuScreen

class MenuTabContent(
    private val onLoginRequested: () -> Unit,
    private val nestedNav: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Route strings from the menu go straight to navigate.
        MenuScreen(
            onNavigate = NavigateToRouteAction(nestedNav),
            onLoginRequested = onLoginRequested,
        )
    }
}
