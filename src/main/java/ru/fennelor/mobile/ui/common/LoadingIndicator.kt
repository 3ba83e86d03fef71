/*
 * Shared spinner for the screens' loading states, so every one of them uses the theme's primary
 * colour.
 */
package ru.fennelor.mobile.ui.common

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

/** Индикатор загрузки в цвете акцента. */
@Composable
fun LoadingIndicator() {
    CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
}
