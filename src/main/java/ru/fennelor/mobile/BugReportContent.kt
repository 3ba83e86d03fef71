/*
 * Renders the bug report screen as a nested navigation destination whose back action pops the
 * nested host.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.bugreport.BugReportScreen

class BugReportContent(
    private val nestedNav: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Creates the back action anew on each recomposition.
        BugReportScreen(onBack = PopBackStackAction(nestedNav))
    }
}
