/*
 * Resets the shared pending-toggle state to null when invoked, undoing what ToggleModuleAction
 * sets.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.runtime.MutableState
import ru.fennelor.mobile.data.model.CourseModuleDto

internal class ClearPendingToggleAction(
    private val pendingToggle: MutableState<CourseModuleDto?>,
) : () -> Unit {
    override fun invoke() {
        pendingToggle.value = null
    }
}
