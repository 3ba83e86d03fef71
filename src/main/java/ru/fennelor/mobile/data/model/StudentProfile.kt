package ru.fennelor.mobile.data.model

/**
 * Only fullName is always present; group.item1 holds the group's name.
 */
data class StudentProfile(
    val fullName: String,
    val group: StudentGroup?,
    val course: Int?,
    val recordBookNumber: String?,
    val institute: String?,
    val department: String?,
    val studyPlan: String?,
    val admissionYear: Int?,
    val birthday: String?,
    val nationality: String?,
    val email: String?,
    val phone: String?,
    val lastLogin: String?
)
