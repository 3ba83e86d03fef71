/*
 * Applies a requested completion change by asking the view model to set the module's completion to
 * the opposite of currentlyDone, then clears pendingToggle.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.runtime.MutableState
import ru.fennelor.mobile.data.model.CourseModuleDto

internal class ToggleCompletionAction(
    private val viewModel: CourseDetailViewModel,
    private val courseId: Int,
    private val module: CourseModuleDto,
    private val currentlyDone: Boolean,
    private val pendingToggle: MutableState<CourseModuleDto?>,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleCompletion(courseId, module.id, !currentlyDone)
        pendingToggle.value = null
    }
}
