/*
 * Shows the debts screen, which reads no route arguments, and makes its back callback pop the
 * nested stack.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.debts.DebtsScreen

internal class DebtsEntry(
    private val nestedNav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        DebtsScreen(onBack = DebtsBackAction(nestedNav))
    }
}
