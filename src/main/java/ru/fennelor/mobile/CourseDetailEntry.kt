/*
 * Shows one course's detail screen from the route arguments of a nested back stack entry. It
 * passes the token store through unchanged. It also builds callbacks that pop the nested stack,
 * open a lecture page tied to this course, or open a quiz.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.ui.moodle.CourseDetailScreen

internal class CourseDetailEntry(
    private val tokenStore: TokenStore,
    private val nestedNav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing or non-numeric courseId becomes null, for example "abc" gives null and "42"
        // gives 42.
        val courseId = backStackEntry.arguments?.getString("courseId")?.toIntOrNull()
        // The name arrives percent-encoded in the route, and Navigation has already decoded it.
        // If the name is absent, the localized placeholder is used.
        val courseName = backStackEntry.arguments?.getString("courseName")
            ?: stringResource(R.string.fallback_course_name)
        // The fallback name is resolved before this check, so it is looked up even when the screen
        // is then skipped for a bad id.
        if (courseId != null) {
            // CoursePageAction gets the parsed courseId as well as the controller, so lectures
            // opened from here carry this course's id, while OpenQuizAction gets only the
            // controller.
            CourseDetailScreen(
                courseId = courseId,
                courseName = courseName,
                tokenStore = tokenStore,
                onBack = CourseDetailBackAction(nestedNav),
                onOpenLecture = CoursePageAction(nestedNav, courseId),
                onOpenQuiz = OpenQuizAction(nestedNav),
            )
        }
    }
}
