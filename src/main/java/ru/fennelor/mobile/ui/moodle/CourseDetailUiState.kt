/*
 * State of the course screen: still loading, the loaded sections, or an error message to show.
 */
package ru.fennelor.mobile.ui.moodle

import ru.fennelor.mobile.data.model.CourseSectionDto

sealed interface CourseDetailUiState {
    data object Loading : CourseDetailUiState
    data class Loaded(val sections: List<CourseSectionDto>) : CourseDetailUiState
    data class Error(val message: String) : CourseDetailUiState
}
