package ru.fennelor.mobile.data.model

/**
 * averageScore is null while no exam has a mark.
 */
data class ZachBookData(
    val averageScore: Double?,
    val items: List<ZachBookItem>?,
)
