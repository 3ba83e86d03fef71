/*
 * Returns a handler that asks the view model to load the schedule again.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.runtime.Composable

@Composable
internal fun ReloadScheduleAction(viewModel: ScheduleViewModel): () -> Unit =
    { viewModel.load() }
