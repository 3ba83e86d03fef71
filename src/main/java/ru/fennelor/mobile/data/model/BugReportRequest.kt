/*
 * Request body for a bug report, posted by AdminApi.sendBugReport.
 */
package ru.fennelor.mobile.data.model

data class BugReportRequest(
    val studentId: String,
    val text: String,
    val appVersion: String
)
