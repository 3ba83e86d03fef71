package ru.fennelor.mobile.ui.settings

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import ru.fennelor.mobile.R

/** Top bar title for the current settings page. */
internal fun PageTitleContent(
    page: MutableState<String>,
): @Composable () -> Unit = {
    Text(
        text = stringResource(
            when (page.value) {
                "notifications" -> R.string.settings_notifications
                "widget" -> R.string.settings_widget_section
                else -> R.string.menu_item_settings
            },
        ),
    )
}
