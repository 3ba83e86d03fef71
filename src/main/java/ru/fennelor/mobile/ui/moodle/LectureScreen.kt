/*
 * Shows one lecture module in a screen with a top bar and a back button. The composable collects
 * the view model's state, asks it to load the module for the given course, and switches the body
 * between a centred loading indicator, a centred error message and a WebView that renders the
 * lecture HTML. The top bar shows the lecture title once the lecture is loaded, and a string
 * resource before that.
 */
package ru.fennelor.mobile.ui.moodle

import android.webkit.WebView
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.fennelor.mobile.R
import ru.fennelor.mobile.ui.common.LoadingIndicator

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LectureScreen(
    courseId: Int,
    moduleId: Int,
    viewModel: LectureViewModel = viewModel(),
    onBack: () -> Unit,
) {
    // The delegated value cannot be smart-cast, so each when block binds it to a local value
    // first, which also keeps one state snapshot per branch.
    val state by viewModel.state.collectAsState()

    // Keyed on both ids, so load runs again when either id changes but not on ordinary
    // recomposition.
    LaunchedEffect(courseId, moduleId) {
        viewModel.load(courseId, moduleId)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        when (val current = state) {
                            is LectureUiState.Loaded -> current.title
                            else -> stringResource(R.string.lecture_title)
                        },
                        maxLines = 1,
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Both the loading and error branches nest a full-size Box to centre their content,
            // because the outer Box aligns to the top start.
            when (val current = state) {
                is LectureUiState.Loading -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        LoadingIndicator()
                    }
                }
                is LectureUiState.Error -> {
                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        Text(
                            current.message,
                            modifier = Modifier.padding(16.dp),
                            color = MaterialTheme.colorScheme.error,
                        )
                    }
                }
                is LectureUiState.Loaded -> {
                    // The factory creates the WebView once, and update runs again with each new
                    // Loaded value. Each run reloads the whole page, wrapping the lecture HTML in
                    // a sans-serif body with 12px padding, and relative links in it resolve
                    // against the given base URL.
                    AndroidView(
                        factory = { ctx ->
                            WebView(ctx).apply {
                                // Set once when the WebView is created, so this default font size
                                // applies to every page it loads later.
                                settings.defaultFontSize = 16
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                        update = { webView ->
                            webView.loadDataWithBaseURL(
                                "https://lms.example/",
                                "<html><body style=\"font-family:sans-serif;padding:12px;\">" +
                                    current.html +
                                    "</body></html>",
                                "text/html",
                                "UTF-8",
                                null,
                            )
                        },
                    )
                }
            }
        }
    }
}
