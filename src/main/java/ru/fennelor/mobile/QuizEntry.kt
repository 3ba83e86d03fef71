/*
 * Shows a quiz screen from a module id and a display name in the nested back stack entry's
 * arguments, and makes back pop the nested stack. Unlike the course and lecture entries, it reads
 * no course id.
 */
package ru.fennelor.mobile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ru.fennelor.mobile.ui.moodle.QuizScreen

internal class QuizEntry(
    private val nestedNav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // A missing or non-numeric moduleId becomes null, for example "17" gives 17 and "q17"
        // gives null.
        val moduleId = backStackEntry.arguments?.getString("moduleId")?.toIntOrNull()
        // Navigation has already percent-decoded quizName. When it is absent, the localized
        // fallback title is shown instead.
        val quizName = backStackEntry.arguments?.getString("quizName")
            ?: stringResource(R.string.fallback_quiz_name)
        // The fallback title is resolved before this check even when the id is bad. A null
        // moduleId then leaves the destination empty.
        if (moduleId != null) {
            QuizScreen(
                moduleId = moduleId,
                quizName = quizName,
                onBack = QuizBackAction(nestedNav),
            )
        }
    }
}
