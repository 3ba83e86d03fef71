package ru.fennelor.mobile.ui.settings

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Navigation icon of the settings top bar. */
internal fun BackButtonContent(
    page: MutableState<String>,
    onBack: () -> Unit,
): @Composable () -> Unit = {
    IconButton(
        onClick = remember(page, onBack) { BackAction(onBack, page) },
        content = SettingsTopBarIcons.backArrow,
    )
}
