/*
 * Toggles the shared course filter for a single course chip.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.MutableState

private class GuestGroupCourseToggleAction(
    private val chipCourse: Int,
    private val course: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // If chipCourse is 2, the value goes from 2 to null, or from anything else to 2.
        course.value = if (course.value == chipCourse) null else chipCourse
    }
}
