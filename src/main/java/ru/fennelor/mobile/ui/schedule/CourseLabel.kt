/*
 * Shows a course number as text from the group_picker_course string resource, with the course
 * passed as the format argument.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.fennelor.mobile.R

/**
 * Подпись чипа курса в [GuestGroupPickerSheet].
 */
internal class CourseLabel(private val course: Int) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // stringResource is read during composition, so the text follows the current
        // configuration.
        Text(stringResource(R.string.group_picker_course, course))
    }
}
