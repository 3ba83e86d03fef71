package ru.fennelor.mobile.data.model

/**
 * The semester's journals; returnList may be absent.
 */
data class JournalListData(
    val returnList: List<JournalListItem>?
)
