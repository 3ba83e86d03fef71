/*
 * Renders a course section's name as a bold title-medium heading inside a lazy list item.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.fennelor.mobile.data.model.CourseSectionDto

@Composable
internal fun LazyItemScope.CourseSectionHeader(section: CourseSectionDto) {
    // Padding of 10 dp above and 2 dp below separates the header from what precedes it and keeps
    // it close to the rows that follow.
    Text(
        text = section.name,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        modifier = Modifier
            .padding(top = 10.dp, bottom = 2.dp),
    )
}
