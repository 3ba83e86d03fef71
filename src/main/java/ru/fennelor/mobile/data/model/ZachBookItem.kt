package ru.fennelor.mobile.data.model

/**
 * One record book row; mark stays null until it is given.
 */
data class ZachBookItem(
    val discipline: String?,
    val type: String?,
    val course: Int?,
    val semester: Int?,
    val hours: Int?,
    val zet: Int?,
    val mark: String?,
    val closed: Boolean?,
)
