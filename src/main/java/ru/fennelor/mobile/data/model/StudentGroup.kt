package ru.fennelor.mobile.data.model

/**
 * The server sends the group as a tuple; item1 is its name.
 */
data class StudentGroup(
    val item1: String?
)
