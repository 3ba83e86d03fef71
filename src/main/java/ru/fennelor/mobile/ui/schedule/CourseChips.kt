/*
 * Fills a lazy row with course filter chips. The first chip is selected while courseState holds
 * null, and CourseItemContent then adds one chip per course. All chips read and write one shared
 * MutableState.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.MutableState

/**
 * Содержимое ряда выбора курса в [GuestGroupPickerSheet]: чип «все курсы» и по чипу на каждый курс.
 */
internal class CourseChips(
    private val courses: List<Int>,
    private val courseState: MutableState<Int?>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        lazyRow.item {
            FilterChip(
                selected = courseState.value == null,
                onClick = RemoveCourseRestrictionAction(courseState),
                label = AllCourseChip(),
            )
        }
        // No key is given, so these chips are identified by their position. The content type comes
        // out as null for every index.
        lazyRow.items(
            count = courses.size,
            contentType = CourseContentType(CourseNullContentType, courses),
            itemContent = CourseItemContent(courses, courseState),
        )
    }
}
