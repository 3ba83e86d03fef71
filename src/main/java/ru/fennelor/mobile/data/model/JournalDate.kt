package ru.fennelor.mobile.data.model

/**
 * date is an ISO date-time; the journal is sorted by it.
 */
data class JournalDate(
    val dateID: Int,
    val date: String,
    val hourNumber: Int
)
