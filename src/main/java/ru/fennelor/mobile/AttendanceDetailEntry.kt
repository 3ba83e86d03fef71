/*
 * Shows the attendance detail screen for the journal id read from the nested back stack entry, and
 * wires its back button to pop that stack.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.attendance.AttendanceDetailScreen

internal class AttendanceDetailEntry(
    private val nestedNav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The string argument is parsed to an Int, so "12" gives 12, while a missing or
        // non-numeric value such as "abc" gives null.
        val journalId = backStackEntry.arguments?.getString("journalId")?.toIntOrNull()
        // With a null id nothing is composed, so the destination stays blank instead of failing.
        if (journalId != null) {
            AttendanceDetailScreen(
                journalId = journalId,
                onBack = AttendanceDetailBackAction(nestedNav),
            )
        }
    }
}
