/*
 * Drives the update screen through one state flow. checkForUpdate asks the update API for the
 * latest release, compares it with the installed version and picks a state. A collector started in
 * init turns the shared UpdateDownloads status into Downloading, install or Error states. download
 * and cancelDownload hand work to UpdateDownloads. proceedToInstall picks ReadyToInstall or
 * NeedsInstallPermission from the package manager, and the two intent builders give the UI what to
 * launch for settings and for installation.
 */
package ru.fennelor.mobile.ui.update

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.io.File
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import ru.fennelor.mobile.BuildConfig
import ru.fennelor.mobile.data.model.UpdateInfo
import ru.fennelor.mobile.data.network.friendlyErrorMessage
import ru.fennelor.mobile.data.network.UpdateApi
import ru.fennelor.mobile.data.network.UpdateNetworkModule

class UpdateViewModel(
    application: Application,
) : AndroidViewModel(application) {

    private val api: UpdateApi = UpdateNetworkModule.create()

    private val _state = MutableStateFlow<UpdateUiState>(UpdateUiState.Checking)
    val state: StateFlow<UpdateUiState> = _state

    init {
        // Sets Checking at once, then runs the request in its own coroutine alongside the status
        // collector launched below.
        checkForUpdate()

        viewModelScope.launch {
            UpdateDownloads.status.collect { s ->
                when (s) {
                    is DownloadStatus.Running -> {
                        // Example: 3 of 12 MB gives 0.25; a total of zero or less yields 0f
                        // instead of a division by zero.
                        val p = if (s.total > 0) s.downloaded.toFloat() / s.total.toFloat() else 0f
                        _state.value = UpdateUiState.Downloading(
                            info = s.info,
                            progress = p,
                            downloaded = s.downloaded,
                            total = s.total,
                        )
                    }
                    is DownloadStatus.Done -> proceedToInstall(s.info, s.fileUri)
                    is DownloadStatus.Failed -> {
                        _state.value = UpdateUiState.Error(s.message)
                        // Resets the shared status after reporting, so the failure is not left as
                        // the current download status.
                        UpdateDownloads.status.value = DownloadStatus.Idle
                    }
                    DownloadStatus.Idle -> Unit
                }
            }
        }
    }

    fun checkForUpdate() {
        // If a download is running, Checking stays until the next download status reaches the
        // collector and replaces it.
        _state.value = UpdateUiState.Checking
        viewModelScope.launch {
            try {
                val info = api.latest()
                // A running download already drives the state through the status collector.
                if (UpdateDownloads.status.value is DownloadStatus.Running) return@launch

                val current = installedVersion(getApplication())
                // Example: latest 1.10.0 against installed 1.9.2 is newer; equal versions fall
                // through to UpToDate.
                if (isNewer(info.version, current)) {
                    // An APK already saved under updates with this release's file name skips the
                    // download and goes straight to the install step.
                    val existingFile = downloadedFile(info)
                    if (existingFile != null) {
                        proceedToInstall(info, existingFile)
                    } else {
                        _state.value = UpdateUiState.Available(info, current)
                    }
                } else {
                    _state.value = UpdateUiState.UpToDate(current)
                }
            } catch (e: Exception) {
                // Any failure of the request or the version lookup becomes the message
                // friendlyErrorMessage builds for it.
                _state.value = UpdateUiState.Error(friendlyErrorMessage(getApplication(), e))
            }
        }
    }

    fun download(info: UpdateInfo) {
        // Set here so the UI reacts at once; the collector then overwrites it with real progress.
        _state.value = UpdateUiState.Downloading(info, 0f)
        UpdateDownloads.start(getApplication(), info)
    }

    fun cancelDownload(info: UpdateInfo) {
        UpdateDownloads.cancel(getApplication())
        // Re-reads the installed version, since Downloading carries no current version to return
        // to Available with.
        _state.value = UpdateUiState.Available(info, installedVersion(getApplication()))
    }

    fun recheckInstallPermission(info: UpdateInfo, uri: Uri) {
        // Re-evaluates the permission with the same file, so a permission granted in settings now
        // leads to ReadyToInstall.
        proceedToInstall(info, uri)
    }

    private fun proceedToInstall(info: UpdateInfo, uri: Uri) {
        val pm = getApplication<Application>().packageManager
        // Without this permission the app cannot start the install, so the UI must send the user
        // to settings first.
        _state.value = if (pm.canRequestPackageInstalls()) {
            UpdateUiState.ReadyToInstall(info, uri)
        } else {
            UpdateUiState.NeedsInstallPermission(info, uri)
        }
    }

    fun installPermissionSettingsIntent(): Intent {
        val app = getApplication<Application>()
        return Intent(
            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
            Uri.parse("package:${app.packageName}"),
        )
    }

    fun installIntent(uri: Uri): Intent =
        Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            // The read grant lets the installer open the FileProvider content URI; NEW_TASK allows
            // starting it from a non-activity context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        }

    private fun downloadedFile(info: UpdateInfo): Uri? {
        val app = getApplication<Application>()
        val dir = File(app.getExternalFilesDir(null), "updates")
        val file = File(dir, info.fileName)
        // Rejects a server-supplied file name that resolves outside updates, such as one with ../
        // segments.
        if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) return null
        // A missing or zero-length file counts as not downloaded.
        return if (file.isFile && file.length() != 0L) {
            // The authority must match the FileProvider declared for this package, or
            // getUriForFile throws.
            FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)
        } else null
    }
}

/** The version name of the app as installed, which the update is compared with; else the build's. */
fun installedVersion(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: BuildConfig.VERSION_NAME

/** Whether dotted [version] is above [current]: "1.10.0" > "1.9.2"; missing parts count as 0. */
fun isNewer(version: String, current: String): Boolean {
    // Non-numeric parts parse as 0, so 1.0-beta compares equal to 1.0.
    val a = version.split('.').map { it.toIntOrNull() ?: 0 }
    val b = current.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(a.size, b.size)) {
        val x = a.getOrElse(i) { 0 }
        val y = b.getOrElse(i) { 0 }
        // The first differing part decides: 2.0 against 1.9.9 stops at index 0.
        if (x != y) return x > y
    }
    // All parts equal, including 1.2 against 1.2.0, means not newer.
    return false
}
