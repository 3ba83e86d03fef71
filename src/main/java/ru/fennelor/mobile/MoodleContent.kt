/*
 * Renders the Moodle screen in the nested host, where back pops the stack and opening a course
 * pushes a course route.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.moodle.MoodleScreen

class MoodleContent(
    private val nestedNav: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.Content(entry: NavBackStackEntry) {
        // Course 5 named "Art" navigates to "sdo/5/Art".
        MoodleScreen(
            onBack = PopBackStackAction(nestedNav),
            onOpenCourse = OpenCourseAction(nestedNav),
        )
    }
}
