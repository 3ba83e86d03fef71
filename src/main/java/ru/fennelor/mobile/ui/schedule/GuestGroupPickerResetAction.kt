package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.MutableState
import ru.fennelor.mobile.data.model.InstituteGroups

/** Clears the chosen institute, the search text and the course filter. */
private class GuestGroupPickerResetAction(
    private val selected: MutableState<InstituteGroups?>,
    private val query: MutableState<String>,
    private val course: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // All three reset together, so a later choice starts with no leftover search text or
        // course filter.
        selected.value = null
        query.value = ""
        course.value = null
    }
}
