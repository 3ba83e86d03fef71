/*
 * Draws the top bar used by the bug report, grades and notifications screens in place of a
 * Material app bar: a back button on the left, then a bold title on one line.
 */
package ru.fennelor.mobile.ui.common

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Плоский заголовок экрана: кнопка «назад» и название в одну строку. */
@Composable
fun FlatHeader(title: String, onBack: () -> Unit) {
    // The title gets no weight, so it sits right after the button; with maxLines 1 and Ellipsis, a
    // title too long for the row is cut with an ellipsis instead of wrapping.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 8.dp, end = 24.dp, top = 8.dp, bottom = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onBack, content = flatHeaderBackIcon)
        Text(
            text = title,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
