package ru.fennelor.mobile.data.model

/**
 * date is an ISO date-time; month and day repeat it for sorting.
 */
data class JournalDate(
    val dateID: Int,
    val date: String,
    val month: Int,
    val day: Int,
    val hourNumber: Int
)
