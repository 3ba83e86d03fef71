/*
 * Holds a login, group name and schedule as JSON text, with optional extras.
 */
package ru.fennelor.mobile.data.model

data class ScheduleReportRequest(
    val login: String,
    val groupName: String,
    val scheduleJson: String,
    val appVersion: String? = null,
    val date: String? = null,
)
