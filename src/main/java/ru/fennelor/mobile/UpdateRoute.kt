/*
 * Shows the update screen inside a nested navigation graph and gives it an onBack callback built
 * from the same nested controller.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.update.UpdateScreen

internal class UpdateRoute(private val nestedNav: NavHostController) {
    @Composable
    fun AnimatedContentScope.UpdateRouteContent(
        backStackEntry: NavBackStackEntry,
    ) {
        UpdateScreen(
            onBack = UpdateBackAction(nestedNav),
        )
    }
}
