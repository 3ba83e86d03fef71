package ru.fennelor.mobile.data.model

/**
 * One discipline's journal; id is what journal() takes.
 */
data class JournalListItem(
    val id: Int,
    val dis: String,
    val teacherName: String?
)
