/*
 * Student name, retake count and raw Gson graph objects, all nullable.
 */
package ru.fennelor.mobile.data.model

import com.google.gson.JsonObject

data class StudentDebtsData(
    val studentName: String?,
    val countRetaking: Int?,
    val graphsItems: List<JsonObject>?,
)
