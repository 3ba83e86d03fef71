package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.MutableState

/**
 * Обработчик нажатия на чип курса в [GuestGroupPickerSheet]: выбирает этот курс.
 */
internal class CourseSelectAction(
    private val course: Int,
    private val courseState: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        courseState.value = course
    }
}
