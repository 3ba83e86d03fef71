/*
 * Shows the status screen inside a nested navigation graph. Its onBack is a StatusScreenPopBack
 * wrapping the same nested controller, so back pops one nested entry.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.status.StatusScreen

internal class StatusRoute(private val nestedNav: NavHostController) {
    @Composable
    fun AnimatedContentScope.StatusRouteContent(
        backStackEntry: NavBackStackEntry,
    ) {
        StatusScreen(
            onBack = StatusScreenPopBack(nestedNav),
        )
    }
}
