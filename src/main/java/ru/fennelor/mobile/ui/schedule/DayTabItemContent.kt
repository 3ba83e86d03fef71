/*
 * Draws one weekday tab for a lazy list: a bold day abbreviation, a small dot and a tiny suffix
 * line, all tinted by whether the tab's day matches selectedDay. The list passes each index into
 * invoke, which looks up the tab, and a tap reports that tab through onSelect.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One instance serves every index the list renders, so items must cover each of them: lookup is
 * plain indexing.
 */
internal class DayTabItemContent(
    private val items: List<DayTab>,
    private val selectedDay: Int,
    private val onSelect: (DayTab) -> Unit,
    private val dayAbbreviations: Array<String>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws here.
        val tab = items[index]
        // Selection compares dayOfWeek only, so two tabs sharing a day would both show as
        // selected.
        val selected = tab.dayOfWeek == selectedDay
        val contentColor = if (selected) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.onSurfaceVariant
        }
        // Clip comes before clickable so the press ripple stays inside the rounded corners.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .clickable { onSelect(tab) }
                .padding(horizontal = 2.dp, vertical = 2.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Days without an abbreviation fall back to the first two letters of their name
            val abbreviation =
                dayAbbreviations.getOrElse(tab.dayOfWeek - 1) { tab.name.take(2) }
            // dayOfWeek is read as 1-based: day 1 takes element 0, while 0 or a value past the
            // array's size uses the name fallback.
            Text(
                text = abbreviation,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Bold,
                color = contentColor,
            )
            Spacer(Modifier.height(6.dp))
            // Dot marking the selected day
            Box(
                modifier = Modifier
                    .size(4.dp)
                    .clip(RoundedCornerShape(50))
                    .background(
                        if (selected) {
                            // The unselected dot keeps its 4dp size and is only made transparent,
                            // so every tab keeps the same layout.
                            MaterialTheme.colorScheme.primary
                        } else {
                            Color.Transparent
                        },
                    ),
            )
            Spacer(Modifier.height(4.dp))
            // A null suffix shows as empty text; the fixed 12dp height keeps tabs with and without
            // a suffix equally tall.
            Text(
                text = tab.suffix.orEmpty(),
                style = MaterialTheme.typography.labelSmall.copy(fontSize = 8.sp),
                fontWeight = FontWeight.Bold,
                color = contentColor,
                modifier = Modifier.height(12.dp),
            )
        }
    }
}
