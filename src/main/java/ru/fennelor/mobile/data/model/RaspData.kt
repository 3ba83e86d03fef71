/*
 * Gson model of schedule data: the JSON key rasp fills lessons, and lastUpdated may be null or
 * missing.
 */
package ru.fennelor.mobile.data.model

import com.google.gson.annotations.SerializedName

data class RaspData(
    @SerializedName("isCyclicalSchedule") val isCyclicalSchedule: Boolean,
    @SerializedName("rasp") val lessons: List<Lesson>,
    @SerializedName("lastUpdated") val lastUpdated: String? = null
)
