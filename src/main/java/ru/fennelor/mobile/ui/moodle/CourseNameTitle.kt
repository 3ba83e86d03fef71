/*
 * Shows the course name clipped to a single line.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun CourseNameTitle(courseName: String) {
    Text(courseName, maxLines = 1)
}
