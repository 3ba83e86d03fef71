/*
 * Pairs a group with its schedule data and the epoch-millisecond time the pair was stored.
 */
package ru.fennelor.mobile.data.cache

import ru.fennelor.mobile.data.model.CurrentGroup
import ru.fennelor.mobile.data.model.RaspData

data class CachedSchedule(
    val group: CurrentGroup,
    val rasp: RaspData,
    val cachedAt: Long
)
