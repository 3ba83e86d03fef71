/*
 * Draws the filter chip for the course at the given index and marks it selected when courseState
 * holds that course.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Контент чипов курса в [GuestGroupPickerSheet]: один FilterChip на курс.
 */
internal class CourseItemContent(
    private val items: List<Int>,
    private val courseState: MutableState<Int?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val course = items[index]
        // For example, if courseState holds 2, only the chip for course 2 is selected. If it holds
        // null, no per-course chip is selected.
        val selected = courseState.value == course
        // remember, keyed on course, keeps the same click handler across recompositions and builds
        // a new one only when this index shows a different course.
        FilterChip(
            // выбранность, обработчик и подпись чипа
            selected = selected,
            onClick = remember(course) { CourseSelectAction(course, courseState) },
            label = CourseLabel(course),
        )
    }
}
