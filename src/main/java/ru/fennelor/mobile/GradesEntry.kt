/*
 * Shows the grades screen, which reads no route arguments, and makes its back callback pop the
 * nested stack.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.grades.GradesScreen

internal class GradesEntry(
    private val nestedNav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        GradesScreen(onBack = GradesBackAction(nestedNav))
    }
}
