/*
 * Paints the status and navigation bars with the theme background. Their light-appearance (dark
 * icon) mode is on only when darkTheme is false. MainActivity runs this through SideEffect after
 * each successful recomposition.
 */
package ru.fennelor.mobile

import android.view.View
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat

internal class ApplyWindowStyle(
    private val activity: MainActivity,
    private val backgroundColor: Color,
    private val view: View,
    private val darkTheme: Boolean,
) : () -> Unit {
    override fun invoke() {
        activity.window.statusBarColor = backgroundColor.toArgb()
        activity.window.navigationBarColor = backgroundColor.toArgb()
        val controller = WindowCompat.getInsetsController(activity.window, view)
        controller.isAppearanceLightStatusBars = !darkTheme
        controller.isAppearanceLightNavigationBars = !darkTheme
    }
}
