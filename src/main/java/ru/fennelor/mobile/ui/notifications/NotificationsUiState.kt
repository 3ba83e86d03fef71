package ru.fennelor.mobile.ui.notifications

import ru.fennelor.mobile.data.model.NotificationItem

/**
 * Loaded holds the user's notifications as the server listed them; an empty list is still Loaded.
 */
sealed interface NotificationsUiState {
    data object Loading : NotificationsUiState
    data class Loaded(val items: List<NotificationItem>) : NotificationsUiState
    data class Error(val message: String) : NotificationsUiState
}
