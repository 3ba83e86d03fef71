/*
 * Shows the attendance list screen and connects its callbacks to the nested controller, so back
 * pops the stack and a discipline tap pushes an attendance/<id> route.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.attendance.AttendanceListScreen

internal class AttendanceListEntry(
    private val nestedNav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // New action objects are built on every recomposition, but each one only holds the shared
        // controller.
        AttendanceListScreen(
            onBack = AttendanceListBackAction(nestedNav),
            onDisciplineClick = AttendanceOpenAction(nestedNav),
        )
    }
}
