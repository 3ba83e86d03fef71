/*
 * Shows an exit icon in the top bar whose click only sets the caller-owned showLogoutConfirm flag
 * to true; showing and resetting the confirmation is left to whoever holds that state.
 */
package ru.fennelor.mobile.ui.profile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Действие в слоте actions у TopAppBar: по нажатию открывает подтверждение выхода.
 */
@Composable
internal fun RowScope.TopBarLogoutAction(showLogoutConfirm: MutableState<Boolean>) {
    IconButton(
        onClick = { showLogoutConfirm.value = true },
    ) {
        // With a null description, screen readers get no label for this icon.
        Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null)
    }
}
