package ru.fennelor.mobile.data.model

/**
 * Every field but fullName may be absent.
 */
data class StudentCard(
    val universityName: String?,
    val fullName: String,
    val cardNumber: String?,
    val cardDate: String?,
    val documentNumber: String?,
    val course: Int?,
    val levelName: String?,
    val formStudy: String?,
    val specialityName: String?
)
