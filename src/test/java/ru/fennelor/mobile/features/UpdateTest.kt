/*
 * Follows an app update from the banner through the download and its notification to the install
 * intent, and checks the version comparison and the download's guards. setUp starts the stub host,
 * keeping its base address for URLs, and cancels any download so each test starts without one. The
 * UI test waits on visible texts. The no-update test builds the view models directly in a
 * ViewModelStore and polls their state flows. Results are read from the external files folder, the
 * shadowed NotificationManager and the next started activity.
 */
package ru.fennelor.mobile.features

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.fennelor.mobile.MainActivity
import ru.fennelor.mobile.R
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.model.UpdateInfo
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.ui.update.DownloadStatus
import ru.fennelor.mobile.ui.update.UpdateBannerViewModel
import ru.fennelor.mobile.ui.update.UpdateDownloads
import ru.fennelor.mobile.ui.update.UpdateUiState
import ru.fennelor.mobile.ui.update.UpdateViewModel
import ru.fennelor.mobile.ui.update.isNewer

/** The update banner, the download with its notification, then install. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "ru-w400dp-h860dp-xhdpi")
class UpdateTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Base address of the stub host returned by TestHost.start, used to build download URLs in the
     * failure test.
     */
    private lateinit var backend: String

    @Before
    fun setUp() {
        backend = TestHost.start()
        // UpdateDownloads is used without an instance, so any download left from an earlier test
        // is cancelled before each one starts.
        UpdateDownloads.cancel(app)
    }

    /**
     * Polls the semantics tree for up to 15 000 ms until at least one node shows the text, and
     * fails the test on timeout.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun bannerOpensUpdateThatDownloadsThenAsksPermissionAndInstalls() {
        SettingsStore(app).setGuestModeChosen()
        // Closed at the end, so its view model stops following the download state.
        ActivityScenario.launch(MainActivity::class.java).use {
            // The banner shows once the check finds 1.1.0 newer than the installed 1.0.0, the pair
            // the update screen then prints.
            waitForText("Доступно обновление")
            compose.onNodeWithText("Доступно обновление").performClick()
            waitForText("1.0.0 → 1.1.0")
            compose.onNodeWithText("Скачать").performClick()
            // By now the download is done, but the app has no install permission; the package
            // manager shadow grants it only further down.
            waitForText("Нужно разрешение на установку")

            // The package is stored under the updates folder of the external files directory and
            // named by its version; its content is the stub's text.
            val file = File(app.getExternalFilesDir(null), "updates/app-1.1.0.apk")
            assertEquals("Пакет обновления 1.1.0 (заглушка для тестов).", file.readText())
            // single() requires exactly one posted notification, the ready-to-install one.
            val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
            assertEquals("Версия 1.1.0 готова к установке", shadowOf(notification).contentTitle)

            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            compose.onNodeWithText("Я разрешил, продолжить").performClick()
            compose.onNodeWithText("Установить").performClick()
            // With permission granted, Установить starts an ACTION_VIEW intent typed as an Android
            // package archive, caught here as the next started activity.
            val install = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, install.action)
            assertEquals("application/vnd.android.package-archive", install.type)
        }
    }

    @Test
    fun nothingIsOfferedWhenTheLatestVersionIsInstalled() {
        // The installed version is set equal to the offered 1.1.0, so no update is offered.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.1.0"
        // Cleared at the end, so the update screen's model stops following the download state.
        val store = ViewModelStore()
        try {
            // AndroidViewModelFactory builds both models with the application, outside any
            // activity.
            val models = ViewModelProvider(store, ViewModelProvider.AndroidViewModelFactory(app))
            val banner = models[UpdateBannerViewModel::class.java]
            val update = models[UpdateViewModel::class.java]
            // The banner's check is over either once it turns visible or once its scope has no
            // child jobs left. The assert that follows therefore cannot pass just because the
            // check has not run yet.
            TestHost.waitUntil { banner.visible.value || banner.viewModelScope.coroutineContext.job.children.none() }
            assertFalse(banner.visible.value)
            // The state stays Checking until the update screen's own check answers.
            TestHost.waitUntil { update.state.value != UpdateUiState.Checking }
            assertEquals(UpdateUiState.UpToDate("1.1.0"), update.state.value)
        } finally {
            // Clearing the store cancels each model's viewModelScope.
            store.clear()
        }
    }

    @Test
    fun versionsCompareByNumberPerPart() {
        assertTrue(isNewer("1.1.0", "1.0.0"))
        // Parts compare as numbers: 10 beats 9 at the second part, even though as text 1.10 sorts
        // before 1.9.5.
        assertTrue(isNewer("1.10", "1.9.5"))
        // A version equal on the parts it has is not newer than one with an extra zero part.
        assertFalse(isNewer("1.0", "1.0.0"))
        assertFalse(isNewer("0.9.9", "1.0.0"))
    }

    @Test
    fun downloadFailsOnAMissingFileAndOnANameOutsideTheUpdatesFolder() {
        // The URL names a file the stub host lacks, so the status ends Failed with the
        // start-failed message.
        UpdateDownloads.start(app, UpdateInfo("1.1.0", "missing.apk", "$backend/update/files/missing.apk", null, null))
        TestHost.waitUntil { UpdateDownloads.status.value is DownloadStatus.Failed }
        assertEquals(DownloadStatus.Failed(app.getString(R.string.update_download_start_failed)), UpdateDownloads.status.value)

        // Here the URL names an existing file, but the name climbs out of the updates folder. The
        // download fails, and nothing is written one level up in the external files root.
        UpdateDownloads.start(app, UpdateInfo("1.1.0", "../app.apk", "$backend/update/files/app-1.1.0.apk", null, null))
        TestHost.waitUntil { UpdateDownloads.status.value is DownloadStatus.Failed }
        assertFalse(File(app.getExternalFilesDir(null), "app.apk").exists())
    }
}
