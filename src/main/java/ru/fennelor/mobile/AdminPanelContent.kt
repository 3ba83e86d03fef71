/*
 * Renders the admin panel screen as a nested navigation destination whose back action pops the
 * nested host.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.admin.AdminPanelScreen

class AdminPanelContent(
    private val nestedNav: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Builds a new action object on every recomposition.
        AdminPanelScreen(onBack = PopBackStackAction(nestedNav))
    }
}
