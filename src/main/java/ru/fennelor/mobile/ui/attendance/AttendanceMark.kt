package ru.fennelor.mobile.ui.attendance

/**
 * One lesson of a journal for the student. isMarked is false while the cell holds the journal's
 * empty value; isAbsence is true when it holds the journal's absence value.
 */
data class AttendanceMark(
    val date: String,
    val hourNumber: Int,
    val isMarked: Boolean,
    val isAbsence: Boolean,
    val rawValue: String,
)
