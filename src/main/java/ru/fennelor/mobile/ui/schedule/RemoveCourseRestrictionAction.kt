package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.MutableState

/**
 * Обработчик чипа «все курсы» в [GuestGroupPickerSheet]: снимает фильтр по курсу.
 */
internal class RemoveCourseRestrictionAction(private val courseState: MutableState<Int?>) : () -> Unit {
    override fun invoke() {
        courseState.value = null
    }
}
