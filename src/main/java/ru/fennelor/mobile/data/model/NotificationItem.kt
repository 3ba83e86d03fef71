package ru.fennelor.mobile.data.model

/**
 * ids grow with time, so the largest one is the newest; createdAt is an ISO date-time.
 */
data class NotificationItem(
    val id: Int,
    val title: String,
    val body: String,
    val createdAt: String?
)
