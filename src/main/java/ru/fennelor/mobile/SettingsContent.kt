/*
 * Renders the settings screen as a nested navigation destination whose back action pops the nested
 * host.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.settings.SettingsScreen

class SettingsContent(
    private val nestedNav: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Builds a new back action on every recomposition.
        SettingsScreen(onBack = PopBackStackAction(nestedNav))
    }
}
