package ru.fennelor.mobile.data.model

/**
 * One course section with its modules in the course's order.
 */
data class CourseSectionDto(
    val id: Int,
    val name: String,
    val modules: List<CourseModuleDto>
)
