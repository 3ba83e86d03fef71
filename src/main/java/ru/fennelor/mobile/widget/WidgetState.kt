package ru.fennelor.mobile.widget

/**
 * Render-state виджета.
 */
sealed interface WidgetState {
    /** Пользователь ещё не выбрал группу. */
    data object NeedsGroupSelection : WidgetState

    /** Расписание получено. */
    data class Loaded(
        val groupName: String,
        val dateLabel: String,
        val lessons: List<WidgetLesson>,
        val isOffline: Boolean = false,
        val isTomorrow: Boolean = false,
    ) : WidgetState

    /** Ошибка загрузки; [message] — её описание. */
    data class Error(val message: String) : WidgetState
}
