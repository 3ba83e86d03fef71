/*
 * Shows the user's courses from the view model's state flow, switching between a loading spinner,
 * a not-linked message, an error text and a scrollable course list. Each row shows the course name
 * and, when progress is known, a label and a thin two-colour bar. Tapping a row passes the course
 * id and full name to onOpenCourse, and the header's back action calls onBack.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlin.math.roundToInt
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.model.MoodleCourse
import ru.fennelor.mobile.ui.common.FlatHeader
import ru.fennelor.mobile.ui.common.LoadingIndicator

@Composable
fun MoodleScreen(
    model: MoodleViewModel = viewModel(),
    onBack: () -> Unit,
    onOpenCourse: (Int, String) -> Unit,
) {
    // Recomposes on each new emission, so the branch below always reflects the latest state.
    val state by model.state.collectAsState()

    Scaffold { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
        ) {
            FlatHeader(title = "СДО (Beta)", onBack = onBack)

            // Binding to s lets each branch smart-cast and read its own fields, such as message or
            // courses.
            when (val s = state) {
                is MoodleUiState.Loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    LoadingIndicator()
                }

                is MoodleUiState.NotLinked -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        stringResource(R.string.moodle_not_linked),
                        modifier = Modifier.padding(24.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }

                is MoodleUiState.Error -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(
                        s.message,
                        modifier = Modifier.padding(16.dp),
                        color = MaterialTheme.colorScheme.error,
                    )
                }

                is MoodleUiState.Loaded -> LazyColumn(
                    contentPadding = PaddingValues(horizontal = 24.dp, vertical = 4.dp),
                ) {
                    itemsIndexed(s.courses) { index, course ->
                        if (index > 0) {
                            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                        }
                        CourseRow(course) { onOpenCourse(course.id, course.fullname) }
                    }
                }
            }
        }
    }
}

@Composable
private fun CourseRow(course: MoodleCourse, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 14.dp),
    ) {
        Text(course.fullname, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleSmall)
        // Copied into a local so the null check below can smart-cast it.
        val progressPct = course.progress
        // With no progress value, only the course name is shown: no label and no bar.
        if (progressPct != null) {
            // A null completed counts as not completed; when true, the completed label replaces
            // the percentage even if progress is below 100.
            val label = if (course.completed == true)
                // Otherwise the percentage is rounded to a whole number for the label, e.g. 67.5
                // becomes 68.
                stringResource(R.string.moodle_course_completed)
            else
                stringResource(R.string.moodle_course_progress, progressPct.roundToInt())
            Text(
                label,
                modifier = Modifier.padding(top = 4.dp, bottom = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            // Progress is a percentage, so it is scaled to a 0..1 fraction, e.g. 45 becomes 0.45.
            ProgressBar((progressPct / 100f).toFloat())
        }
    }
}

@Composable
private fun ProgressBar(fraction: Float) {
    // Both Row weights below must be positive, so the fraction is kept off 0 and 1; 0 shows as a
    // 2% sliver and 100% shows as 98%.
    val f = fraction.coerceIn(0.02f, 0.98f)
    // The clip rounds only the outer ends of the combined bar, not the join between the two parts.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(4.dp)
            .clip(shape = RoundedCornerShape(2.dp)),
    ) {
        // The two weights split the row width in proportion, so f = 0.45 gives 45% filled and 55%
        // track.
        Box(Modifier.weight(f).fillMaxHeight().background(MaterialTheme.colorScheme.primary))
        Box(Modifier.weight(1f - f).fillMaxHeight().background(MaterialTheme.colorScheme.outlineVariant))
    }
}
