/*
 * Maps a faculty status JSON object through Gson and renames last_ok to lastOk; groups, lastOk and
 * note may be null.
 */
package ru.fennelor.mobile.data.model

import com.google.gson.annotations.SerializedName

data class FacultyStatus(
    @SerializedName("key") val key: String,
    @SerializedName("label") val label: String,
    @SerializedName("color") val color: String,
    @SerializedName("groups") val groups: Int?,
    @SerializedName("last_ok") val lastOk: String?,
    @SerializedName("note") val note: String?
)
