/*
 * Top-level status payload: nullable update and check times, plus faculty, external service and
 * log lists that default to empty when constructed directly.
 */
package ru.fennelor.mobile.data.model

import com.google.gson.annotations.SerializedName

data class StatusResponse(
    @SerializedName("updated_at") val updatedAt: String?,
    @SerializedName("last_check") val lastCheck: String?,
    @SerializedName("faculties") val faculties: List<FacultyStatus> = emptyList(),
    @SerializedName("external") val external: List<ServiceStatus> = emptyList(),
    @SerializedName("logs") val logs: List<StatusLog> = emptyList(),
)
