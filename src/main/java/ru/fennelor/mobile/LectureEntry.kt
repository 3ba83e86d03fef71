/*
 * Shows a lecture screen identified by both a course id and a module id, taken from the nested
 * back stack entry's arguments, and makes back pop the nested stack.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.moodle.LectureScreen

internal class LectureEntry(
    private val nestedNav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val courseId = backStackEntry.arguments?.getString("courseId")?.toIntOrNull()
        val moduleId = backStackEntry.arguments?.getString("moduleId")?.toIntOrNull()
        // Both ids must parse, so courseId "5" with moduleId "x" composes nothing. Only a pair
        // such as "5" and "9" reaches the screen as 5 and 9.
        if (courseId != null && moduleId != null) {
            LectureScreen(
                courseId = courseId,
                moduleId = moduleId,
                onBack = LectureBackAction(nestedNav),
            )
        }
    }
}
