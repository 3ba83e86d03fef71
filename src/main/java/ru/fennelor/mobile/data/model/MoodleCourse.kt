/*
 * Holds one Moodle course; progress, completed and lastaccess may be null.
 */
package ru.fennelor.mobile.data.model

data class MoodleCourse(
    val id: Int,
    val fullname: String,
    val progress: Double?,
    val completed: Boolean?,
    val lastaccess: Long?
)
