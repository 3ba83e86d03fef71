/*
 * Shows a message board: a title, a list of message bubbles, and a row for typing and sending a
 * draft. All data comes from `BoardViewModel.state`, and user actions go back through `refresh`,
 * `onDraftChange` and `send`. While the screen is shown, it polls the view model every five
 * seconds. Each bubble is colored and shaped by whether the message is the user's own. The author
 * name is hidden when the next-older message comes from the same sender, and http/https URLs in
 * the text become clickable links. Timestamps are ISO offset date-time strings shown in the
 * device's time zone; any string that fails to parse shows as empty.
 */
package ru.fennelor.mobile.ui.board

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.delay
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.model.BoardMessage
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

internal const val BOARD_MAX_LEN = 500

/**
 * Day.month and time with no year. Bubbles use `CLOCK` instead, which shows only the time.
 */
private val LOCAL_DATE_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM HH:mm")
private val CLOCK:      DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * A null or malformed `iso` makes `OffsetDateTime.parse` throw, and `runCatching` turns that into
 * "". For example, an instant at 10:00Z shown on a UTC+3 device formats with hour 13.
 */
internal fun formatLocal(iso: String?): String =
    runCatching {
        OffsetDateTime.parse(iso)
            .atZoneSameInstant(ZoneId.systemDefault())
            .format(LOCAL_DATE_TIME)
    }.getOrDefault("")

/**
 * Same conversion as `formatLocal`, but with a non-null input and the time-only pattern.
 */
private fun formatClock(iso: String): String =
    runCatching {
        OffsetDateTime.parse(iso)
            .atZoneSameInstant(ZoneId.systemDefault())
            .format(CLOCK)
    }.getOrDefault("")

/**
 * Pause in milliseconds between the background refreshes in the poll loop.
 */
private const val BOARD_POLL_MS = 5_000L

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BoardScreen(model: BoardViewModel = viewModel()) {
    // Each new value from the state flow recomposes the whole screen.
    val state by model.state.collectAsState()

    // Пока экран открыт — периодически опрашиваем борду фоновым refresh.
    LaunchedEffect(Unit) {
        // The `Unit` key starts this loop once when the screen enters composition. Leaving
        // composition cancels the coroutine at `delay`, which ends the loop. The first refresh
        // runs immediately.
        while (true) {
            model.refresh(silent = true)
            delay(BOARD_POLL_MS)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(start = 24.dp, end = 24.dp, top = 20.dp, bottom = 8.dp),
    ) {
        Text(
            stringResource(R.string.board_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
        )
        // The same `loading` flag also drives the pull-to-refresh indicator below.
        if (state.loading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        state.error?.let { err ->
            Text(err, color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(vertical = 4.dp))
        }

        // `weight(1f)` gives the list all the height left between the title and the input row.
        PullToRefreshBox(
            isRefreshing = state.loading,
            onRefresh = { model.refresh() },
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
        ) {
            // Index 0 is drawn at the bottom, so `state.messages` must be ordered newest-first for
            // new messages to appear at the bottom.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                // Лента «снизу вверх», как в мессенджере: новые внизу.
                reverseLayout = true,
            ) {
                if (state.messages.isEmpty()) {
                    item {
                        Text(
                            stringResource(R.string.empty_list),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                            modifier = Modifier.padding(8.dp),
                        )
                    }
                } else {
                    // Keys must be unique within a `LazyColumn`, so two messages with the same
                    // `id` would crash the list. Stable keys keep item identity across polls.
                    itemsIndexed(
                        items = state.messages,
                        key = { _, m -> m.id },
                    ) { idx, msg ->
                        // Ник показываем только первым в серии (следующее по ИНДЕКСУ — это
                        // более старое сообщение). Сгруппированные реплики идут плотно.
                        val older = state.messages.getOrNull(idx + 1)
                        // Both `mine` and `author` must match. Example with newest first, [A(ann),
                        // B(ann), C(mine)]: A hides the name because B is also from ann, while B
                        // shows it because C is the user's own.
                        val sameSenderAbove =
                            older != null && older.mine == msg.mine && older.author == msg.author
                        // The user's own messages never show an author name.
                        BoardBubble(msg, showAuthor = !msg.mine && !sameSenderAbove)
                    }
                }
            }
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Every edit goes straight to the view model; no length limit is applied at this
            // point.
            OutlinedTextField(
                value = state.draft,
                onValueChange = model::onDraftChange,
                modifier = Modifier.weight(1f),
                placeholder = { Text(stringResource(R.string.board_placeholder)) },
                maxLines = 3,
            )
            // Sending is blocked for whitespace-only drafts and while a send is already in
            // progress.
            IconButton(
                onClick = model::send,
                enabled = state.draft.isNotBlank() && !state.sending,
            ) {
                Icon(
                    Icons.AutoMirrored.Filled.Send,
                    contentDescription = stringResource(R.string.board_send),
                )
            }
        }
    }
}

/** Пузырь реплики борды. Свои справа (контейнер primary), чужие слева (surfaceVariant). */
@Composable
internal fun BoardBubble(msg: BoardMessage, showAuthor: Boolean) {
    // `mine` alone decides the colors, the sharp corner, the alignment and the link color.
    val outgoing = msg.mine
    val bg = if (outgoing) MaterialTheme.colorScheme.primaryContainer
             else MaterialTheme.colorScheme.surfaceVariant
    val fg = if (outgoing) MaterialTheme.colorScheme.onPrimaryContainer
             else MaterialTheme.colorScheme.onSurface
    // «Хвостик» у края отправителя, прочие углы округлые.
    val shape = RoundedCornerShape(
        topStart = 16.dp, topEnd = 16.dp,
        bottomStart = if (outgoing) 16.dp else 4.dp,
        bottomEnd = if (outgoing) 4.dp else 16.dp,
    )
    // An author line gets an 8dp gap above it; grouped replies get 2dp so a run from one sender
    // stays tight.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = if (showAuthor) 8.dp else 2.dp),
        horizontalArrangement = if (outgoing) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // `clip` comes before `background`, so the fill follows the rounded shape. The bubble is
        // at most 300dp wide.
        Column(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .clip(shape)
                .background(bg)
                .padding(horizontal = 12.dp, vertical = 6.dp),
        ) {
            if (showAuthor) {
                Text(
                    msg.author,
                    style = MaterialTheme.typography.labelLarge,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary,
                )
            }
            // Текст с подсвеченными/кликабельными ссылками. На своём фоне ссылка цвета текста,
            // на чужом — примарного цвета темы.
            val linkColor = if (outgoing) fg else MaterialTheme.colorScheme.primary
            // The `AnnotatedString` is rebuilt on each recomposition of the bubble.
            Text(
                linkified(msg.text, linkColor),
                style = MaterialTheme.typography.bodyMedium,
                color = fg,
            )
            // Dimmed to 60% alpha and pinned to the right edge. An unparseable `createdAt` leaves
            // an empty line here.
            Text(
                formatClock(msg.createdAt),
                style = MaterialTheme.typography.labelSmall,
                color = fg.copy(alpha = 0.6f),
                modifier = Modifier.align(Alignment.End),
            )
        }
    }
}

/** Ссылки в тексте — `https?://...`. `.,;:!?)` с хвоста не цепляем. */
private val URL_REGEX = Regex("""https?://[^\s<>"]*[^\s<>".,;:!?)]""")

/** Размечает ссылки в [text]: цвет + подчёркивание + кликабельность (LinkAnnotation.Url). */
private fun linkified(text: String, linkColor: Color): AnnotatedString =
    buildAnnotatedString {
        // `i` is the index just past the last character already appended.
        var i = 0
        for (m in URL_REGEX.findAll(text)) {
            // Plain text between the previous link and this match.
            append(text.substring(i, m.range.first))
            val style = TextLinkStyles(
                SpanStyle(color = linkColor, textDecoration = TextDecoration.Underline),
            )
            // On tap, `LinkAnnotation.Url` opens the address through the composition's
            // `UriHandler`.
            withLink(LinkAnnotation.Url(m.value, style)) { append(m.value) }
            // `range.last` is inclusive, so adding 1 moves past the match.
            i = m.range.last + 1
        }
        // Appends the tail after the last link, or the whole text when nothing matched.
        append(text.substring(i))
    }
