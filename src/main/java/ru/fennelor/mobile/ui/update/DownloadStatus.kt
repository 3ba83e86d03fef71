/*
 * Models the stages of an update download: idle, running with byte counts, done with a file Uri,
 * or failed with a message.
 */
package ru.fennelor.mobile.ui.update

import android.net.Uri
import ru.fennelor.mobile.data.model.UpdateInfo

sealed interface DownloadStatus {
    data object Idle : DownloadStatus
    data class Running(val info: UpdateInfo, val downloaded: Long, val total: Long) : DownloadStatus
    data class Done(val info: UpdateInfo, val fileUri: Uri) : DownloadStatus
    data class Failed(val message: String) : DownloadStatus
}
