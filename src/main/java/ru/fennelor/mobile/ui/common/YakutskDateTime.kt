package ru.fennelor.mobile.ui.common

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

private val YAKUTSK: ZoneId = ZoneId.of("Asia/Yakutsk")
private val YAKUTSK_DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")

/**
 * Момент из ISO-строки со смещением — по якутскому времени ("2024-05-01T01:30:00Z" даёт
 * "01.05.2024 10:30"). Строка, которую не удалось разобрать, показывается как есть.
 */
fun formatYakutskDateTime(iso: String): String =
    runCatching {
        OffsetDateTime.parse(iso).atZoneSameInstant(YAKUTSK).format(YAKUTSK_DATE_TIME)
    }.getOrDefault(iso)
