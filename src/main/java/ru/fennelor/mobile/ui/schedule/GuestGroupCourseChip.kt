/*
 * Renders a filter chip labelled "Все" as a lazy list item. The chip is shown as selected while
 * the shared course filter is null, and tapping it sets the filter back to null, which clears any
 * course choice.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

private class GuestGroupCourseChip(private val course: MutableState<Int?>) :
    @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        FilterChip(
            selected = course.value == null,
            onClick = { course.value = null },
            label = { Text("Все") }
        )
    }
}
