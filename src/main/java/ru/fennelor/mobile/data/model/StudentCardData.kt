package ru.fennelor.mobile.data.model

/**
 * studentCard is null when the student has no card.
 */
data class StudentCardData(
    val studentCard: StudentCard?
)
