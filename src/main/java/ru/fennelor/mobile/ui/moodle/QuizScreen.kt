/*
 * Stands in for taking a quiz with a static page: a top bar with the quiz name and a back button,
 * an icon, an explanation, and a button that opens the quiz's Moodle page in the browser. The
 * screen keeps no state and loads nothing, and moduleId is used only to build the link.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.fennelor.mobile.R

/**
 * Quizzes are not taken in the app: the screen names the quiz and opens it on the Moodle site.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QuizScreen(
    moduleId: Int,
    quizName: String,
    onBack: () -> Unit,
) {
    // Taken from the composition so the button can hand the link to the platform's URI handling.
    val uriHandler = LocalUriHandler.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(quizName, maxLines = 1) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Decorative, so it carries no content description.
            Icon(
                Icons.Filled.Quiz,
                contentDescription = null,
                modifier = Modifier.size(56.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
            // The column centres the icon, the text and the button both vertically and
            // horizontally.
            Text(
                stringResource(R.string.quiz_opens_in_moodle),
                modifier = Modifier.padding(top = 16.dp),
                textAlign = TextAlign.Center,
            )
            // The path is appended to moodleSiteUrl() with no separator added, so the base must
            // end with its own slash; moduleId 42 gives a link ending in mod/quiz/view.php?id=42.
            Button(
                onClick = { uriHandler.openUri("${moodleSiteUrl()}mod/quiz/view.php?id=$moduleId") },
                modifier = Modifier.padding(top = 20.dp),
            ) { Text(stringResource(R.string.action_open_in_browser)) }
        }
    }
}
