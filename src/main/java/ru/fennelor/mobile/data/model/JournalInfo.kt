/*
 * Journal header inside JournalData: dis and an optional teacher.
 */
package ru.fennelor.mobile.data.model

data class JournalInfo(
    val dis: String,
    val teacherName: String?
)
