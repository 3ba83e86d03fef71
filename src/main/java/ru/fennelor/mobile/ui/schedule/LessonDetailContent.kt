/*
 * Shows the detail sheet for one lesson. A fixed header holds the day label and dismiss action,
 * and a scrollable body holds the type label, subject, week label, timeline, teacher, room and
 * topic lines, then any substitution notice and link. Progress, past state and minutes left come
 * from the caller and are only passed on to LessonTimeline. Every tappable URL is opened through
 * the supplied UriHandler.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.util.Locale
import ru.fennelor.mobile.R
import ru.fennelor.mobile.ui.common.FlatHeader

@Composable
internal fun LessonDetailContent(
    lesson: LessonView,
    onDismiss: () -> Unit,
    progress: Float?,
    isPast: Boolean,
    minutesLeft: Long?,
    weekLabel: String,
    typeNames: Map<String, String>,
    uriHandler: UriHandler,
) {
    Column(Modifier.fillMaxSize()) {
        FlatHeader(lesson.dayLabel, onDismiss)
        // weight(1f) gives the body all height left under the header, so the header stays fixed
        // while only this column scrolls.
        Column(
            Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp)
                .padding(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(28.dp),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // A type can hold several parts split by "/". Each part is trimmed and lowercased
                // to look it up in typeNames, and falls back to its trimmed raw text. Repeats are
                // then dropped: with typeNames {"lab" to "Laboratory"}, "lab / Lab" becomes
                // "Laboratory" and shows as "LABORATORY".
                lesson.type?.let { lt ->
                    val label = lt.split("/")
                        .map { typeNames[it.trim().lowercase(Locale.ROOT)] ?: it.trim() }
                        .distinct().joinToString(" / ")
                    Text(label.uppercase(Locale.ROOT), color = MaterialTheme.colorScheme.primary,
                        fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                }
                Text(lesson.subjectFull, fontWeight = FontWeight.ExtraBold,
                    style = MaterialTheme.typography.headlineSmall)
                Text(weekLabel, color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium)
            }

            LessonTimeline(
                startTime = lesson.startTime, endTime = lesson.endTime,
                progress = progress, isPast = isPast, minutesLeft = minutesLeft,
            )

            Column {
                // A blank teacher name is dropped and listOfNotNull removes a null position. When
                // both are missing, the joined text is empty and a dash is shown instead.
                DetailLine(stringResource(R.string.lesson_teacher), listOfNotNull(
                    lesson.teacherFull.ifBlank { null }, lesson.position,
                ).joinToString(", ").ifBlank { "—" })
                DetailLine(stringResource(R.string.lesson_room), lesson.room.ifBlank { "—" })
                // Each room link gets its own tappable line, and the raw URL string is handed to
                // openUri on tap.
                lesson.roomLinks.forEach { url ->
                    Text(url, color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(top = 4.dp).clickable(onClick = LessonDetailOpenUrl(uriHandler, url)))
                }
                lesson.topic?.let { DetailLine(stringResource(R.string.lesson_topic), it) }
            }

            // The substitution text is filled into the prefix format string and drawn in the error
            // color to stand out.
            lesson.substitution?.let {
                Text(stringResource(R.string.substitution_prefix, it),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium)
            }

            lesson.link?.let { link ->
                Text(stringResource(R.string.lesson_open_link),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                    modifier = Modifier.clickable(onClick = LessonDetailOpenLink(uriHandler, link)))
            }
        }
    }
}
