/*
 * Shows the about screen inside a nested navigation graph. Its onBack is an AboutScreenPopBack
 * wrapping the same nested controller, so back pops one nested entry.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.about.AboutScreen

internal class AboutRoute(private val nestedNav: NavHostController) {
    @Composable
    fun AnimatedContentScope.AboutRouteContent(
        backStackEntry: NavBackStackEntry,
    ) {
        AboutScreen(
            onBack = AboutScreenPopBack(nestedNav),
        )
    }
}
