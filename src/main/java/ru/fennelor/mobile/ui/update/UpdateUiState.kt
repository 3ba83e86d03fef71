/*
 * Sealed set of update-screen states: checking, up to date, update available, downloading with
 * progress, ready to install, waiting for install permission, or an error message.
 */
package ru.fennelor.mobile.ui.update

import android.net.Uri
import ru.fennelor.mobile.data.model.UpdateInfo

sealed interface UpdateUiState {
    data object Checking : UpdateUiState

    data class UpToDate(val currentVersion: String) : UpdateUiState

    data class Available(val info: UpdateInfo, val currentVersion: String) : UpdateUiState

    /**
     * Built with only info and 0f when a download starts, before the first progress report
     * arrives.
     */
    data class Downloading(
        val info: UpdateInfo,
        val progress: Float, // 0f..1f; 0f если размер неизвестен
        val downloaded: Long = 0L,
        val total: Long = -1L,
    ) : UpdateUiState

    data class ReadyToInstall(val info: UpdateInfo, val fileUri: Uri) : UpdateUiState

    data class NeedsInstallPermission(val info: UpdateInfo, val fileUri: Uri) : UpdateUiState

    data class Error(val message: String) : UpdateUiState
}
