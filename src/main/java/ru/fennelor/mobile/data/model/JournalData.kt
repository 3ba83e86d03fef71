package ru.fennelor.mobile.data.model

import com.google.gson.JsonObject

/**
 * journalData holds one row per student: "id" plus one cell per date, keyed by dateID. A cell
 * equal to nullValueID is unmarked; passValueID marks an excused absence.
 */
data class JournalData(
    val journalInfo: JournalInfo,
    val journalDates: List<JournalDate>,
    val journalData: List<JsonObject>,
    val nullValueID: Int,
    val passValueID: Int
)
