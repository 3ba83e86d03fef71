/*
 * Hosts the notifications screen in the nested graph. Its back callback is a
 * NotificationsScreenPopBack holding the same controller, so going back pops one entry off that
 * nested stack.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.notifications.NotificationsScreen

internal class NotificationsRoute(private val nestedNav: NavHostController) {
    @Composable
    fun AnimatedContentScope.NotificationsRouteContent(
        backStackEntry: NavBackStackEntry,
    ) {
        NotificationsScreen(
            onBack = NotificationsScreenPopBack(nestedNav),
        )
    }
}
