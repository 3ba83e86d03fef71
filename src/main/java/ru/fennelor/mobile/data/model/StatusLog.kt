/*
 * One log entry from JSON: level and text, plus an optional timestamp.
 */
package ru.fennelor.mobile.data.model

import com.google.gson.annotations.SerializedName

data class StatusLog(
    @SerializedName("at") val at: String?,
    @SerializedName("level") val level: String,
    @SerializedName("text") val text: String,
)
