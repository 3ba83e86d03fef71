/*
 * Shows one course as a list of sections with their modules, and opens each module according to
 * its module type. CourseDetailScreen starts loading through the view model, observes its state
 * and renders loading, error or loaded content. Each module row is drawn by MoodleModuleRow, which
 * reports taps and completion-toggle requests back to the screen. A completion toggle first goes
 * through a confirmation dialog held in local composition state, and only confirming calls the
 * view model. Small helpers map a type name to an icon and to clickability, and build links for
 * modules and files from the site address.
 */
package ru.fennelor.mobile.ui.moodle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Article
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Forum
import androidx.compose.material.icons.filled.Quiz
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material.icons.filled.SmartDisplay
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.model.CourseModuleDto
import ru.fennelor.mobile.data.network.serviceUrl
import ru.fennelor.mobile.ui.common.LoadingIndicator

/**
 * Navigation is handed out through callbacks: pages go to onOpenLecture and quizzes to onOpenQuiz,
 * while links and files leave the app through the platform URI handler. tokenStore is used only to
 * put the site address in front of relative file links.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CourseDetailScreen(
    courseId: Int,
    courseName: String,
    tokenStore: TokenStore,
    viewModel: CourseDetailViewModel = viewModel(),
    onBack: () -> Unit,
    onOpenLecture: (Int) -> Unit,
    onOpenQuiz: (Int, String) -> Unit,
) {
    // collectAsState without an initial value only exists for a StateFlow, so the first
    // composition already has a current state. The screen recomposes whenever the view model emits
    // Loading, Error or Loaded.
    val uiState by viewModel.state.collectAsState()
    // The handler comes from the composition, so external links and files open outside the app
    // instead of going through the navigation callbacks.
    val uriHandler = LocalUriHandler.current
    // Модуль, для которого пользователь нажал на отметку выполнения — для него показывается диалог подтверждения.
    var pendingToggle by remember { mutableStateOf<CourseModuleDto?>(null) }

    // Keyed on courseId, so load runs once when the screen enters composition and again only if a
    // different course id is passed in, not on every recomposition.
    LaunchedEffect(courseId) {
        viewModel.load(courseId)
    }

    // The dialog is shown only while pendingToggle holds a module. currentlyDone is read from the
    // module as it was when tapped, and that same value goes to toggleCompletion, so
    // confirming always requests the opposite of what the dialog showed. Confirm, cancel and
    // dismiss all clear pendingToggle.
    pendingToggle?.let { module ->
        val currentlyDone = module.completiondata?.state == 1
        // The dialog body shows the trimmed module name. The title and the confirm label both pick
        // the mark or unmark string from the same currentlyDone flag, so they always agree with
        // each other.
        AlertDialog(
            onDismissRequest = { pendingToggle = null },
            title = {
                Text(
                    stringResource(
                        if (currentlyDone) {
                            R.string.dialog_unmark_completion_title
                        } else {
                            R.string.dialog_mark_completion_title
                        },
                    ),
                )
            },
            text = { Text(module.name.trim()) },
            confirmButton = {
                TextButton(
                    onClick = {
                        viewModel.toggleCompletion(courseId, module.id, !currentlyDone)
                        pendingToggle = null
                    },
                ) {
                    Text(
                        stringResource(
                            if (currentlyDone) {
                                R.string.dialog_unmark_completion_confirm
                            } else {
                                R.string.dialog_mark_completion_confirm
                            },
                        ),
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingToggle = null }) {
                    Text(stringResource(R.string.dialog_cancel))
                }
            },
        )
    }

    // The Scaffold padding is applied to the content Box, so the loading, error and list content
    // all sit below the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(courseName) },
                navigationIcon = { CourseBackButton(onBack) },
            )
        },
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // The state is captured in a local val so each branch can smart-cast it and read its
            // own fields, such as message or sections.
            when (val state = uiState) {
                is CourseDetailUiState.Loading -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    LoadingIndicator()
                }

                is CourseDetailUiState.Error -> Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    // The message from the error state is shown as given, in the error color,
                    // centered in the available space.
                    Text(
                        text = state.message,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.padding(16.dp),
                    )
                }

                is CourseDetailUiState.Loaded -> LazyColumn(
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // Each section adds a header item followed by one item per module. Header keys
                    // are strings with a "section_" prefix while module keys are the raw Int ids,
                    // so the two kinds cannot collide. Module ids must still be unique across all
                    // sections, because LazyColumn rejects duplicate keys.
                    state.sections.forEach { section ->
                        item(key = "section_${section.id}") {
                            Text(
                                text = section.name.orEmpty(),
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.SemiBold,
                                color = MaterialTheme.colorScheme.onSurface,
                                modifier = Modifier
                                    .padding(top = 8.dp, bottom = 4.dp)
                                    .fillMaxWidth(),
                            )
                        }
                        // The click handler covers exactly the four types that isClickable
                        // accepts; any other modname falls through the when without action. A
                        // completion tap only stores the module in pendingToggle, which brings up
                        // the dialog above on the next recomposition.
                        items(
                            items = section.modules,
                            key = { module -> module.id },
                        ) { module ->
                            MoodleModuleRow(
                                module = module,
                                onClick = {
                                    when (module.modname) {
                                        "page" -> onOpenLecture(module.id)

                                        "url" -> {
                                            // Prefers the first content entry's fileUrl and falls
                                            // back to the module's own url; blank values count as
                                            // absent. For example, contents holding one entry with
                                            // a blank fileUrl and a url of "U" opens "U". If both
                                            // are blank, or contents is null and url is blank, the
                                            // tap does nothing.
                                            val externalUrl = module.contents
                                                ?.firstOrNull()
                                                ?.fileUrl
                                                ?.takeIf { it.isNotBlank() }
                                                ?: module.url.takeIf { it.isNotBlank() }
                                            if (externalUrl != null) {
                                                uriHandler.openUri(externalUrl)
                                            }
                                        }

                                        "resource" -> {
                                            // Открываем сам файл модуля; относительную ссылку дополняем адресом сервера.
                                            val fileUrl = module.contents
                                                ?.firstOrNull { it.type == "file" }
                                                ?.fileUrl
                                                ?.takeIf { it.isNotBlank() }
                                            // Only entries whose type is "file" count, so a
                                            // contents list with a non-file entry followed by a
                                            // file entry uses the second one. When no file entry
                                            // has a non-blank fileUrl, the module url is opened
                                            // instead, but only if it is not blank.
                                            if (fileUrl != null) {
                                                // Any link starting with "http" (including "https")
                                                // is opened as it is. Otherwise the base URL is put
                                                // in front with no separator added.
                                                val url = if (fileUrl.startsWith("http")) {
                                                    fileUrl
                                                } else {
                                                    // The base comes from getBaseUrl at the end of this
                                                    // file, and the joined string goes to openUri
                                                    // unchecked.
                                                    tokenStore.getBaseUrl() + fileUrl
                                                }
                                                uriHandler.openUri(url)
                                            } else if (module.url.isNotBlank()) {
                                                uriHandler.openUri(module.url)
                                            }
                                        }

                                        "quiz" -> onOpenQuiz(module.id, module.name)
                                    }
                                },
                                onToggleCompletion = {
                                    pendingToggle = module
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun MoodleModuleRow(
    module: CourseModuleDto,
    onClick: () -> Unit,
    onToggleCompletion: () -> Unit,
) {
    // Computed once per composition. It gates both the card tap and the icon and text colors, so
    // modules of other types look muted and ignore taps.
    val clickable = isClickable(module.modname)
    // Only state 1 counts as done. A null completiondata or any other state value shows as not
    // done.
    val isCompleted = module.completiondata?.state == 1
    // completion == 1 — ручная отметка выполнения, её можно переключить. Для остальных модулей
    // показываем индикатор только для чтения, а без completiondata — ничего.
    val isManuallyToggleable = module.completion == 1
    // The Card always receives an onClick, and the clickable check happens inside it, so a tap on
    // an unsupported module type is swallowed rather than passed on to onClick.
    Card(
        onClick = {
            if (clickable) onClick()
        },
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp)),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            // weight(1f) gives the icon and the name all the width left after the completion
            // control, which keeps that control at the row's end.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    imageVector = iconFor(module.modname),
                    contentDescription = null,
                    tint = if (clickable) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
                Spacer(Modifier.width(10.dp))
                // Leading and trailing whitespace in the server name is trimmed here and in the
                // dialog, so both show the same text.
                Text(
                    text = module.name.trim(),
                    style = MaterialTheme.typography.bodyLarge,
                    color = if (clickable) {
                        MaterialTheme.colorScheme.onSurface
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                )
            }
            when {
                // Нет данных о выполнении — ничего не показываем.
                module.completiondata == null -> Unit

                // Не ручная отметка — индикатор только для чтения.
                !isManuallyToggleable -> CompletionIcon(done = isCompleted)

                // Ручная отметка (completion == 1) — кнопка, открывающая диалог подтверждения.
                else -> IconButton(onClick = onToggleCompletion) {
                    // Uses the same icon, label and tint choice as CompletionIcon, but wrapped in
                    // an IconButton so the tap reaches onToggleCompletion instead of the card's
                    // onClick.
                    val icon = if (isCompleted) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked
                    val description = stringResource(
                        if (isCompleted) {
                            R.string.completion_done
                        } else {
                            R.string.completion_not_done
                        },
                    )
                    Icon(
                        imageVector = icon,
                        contentDescription = description,
                        tint = if (isCompleted) {
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.outline
                        },
                    )
                }
            }
        }
    }
}

/**
 * Read-only completion marker: a check circle when done and an empty circle otherwise, with a
 * content description from string resources and no click handling.
 */
@Composable
internal fun CompletionIcon(done: Boolean) {
    val icon = if (done) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked
    val label = stringResource(
        if (done) {
            R.string.completion_done
        } else {
            R.string.completion_not_done
        },
    )
    Icon(
        imageVector = icon,
        contentDescription = label,
        tint = if (done) {
            MaterialTheme.colorScheme.primary
        } else {
            MaterialTheme.colorScheme.outline
        },
    )
}

/**
 * Unknown types, such as "assign" or "label", fall back to the article icon, the same one used for
 * "page".
 */
private fun iconFor(modname: String): ImageVector = when (modname) {
    "resource" -> Icons.Filled.AttachFile
    "url" -> Icons.Filled.SmartDisplay
    "page" -> Icons.AutoMirrored.Filled.Article
    "quiz" -> Icons.Filled.Quiz
    "forum" -> Icons.Filled.Forum
    else -> Icons.AutoMirrored.Filled.Article
}

/**
 * Must stay in step with the when in CourseDetailScreen's onClick. A type listed here but not
 * handled there would render as clickable and do nothing on tap.
 */
private fun isClickable(modname: String): Boolean =
    setOf("page", "url", "resource", "quiz").contains(modname)

internal fun isQuizModule(module: CourseModuleDto): Boolean = module.modname == "quiz"

internal fun isAssignModule(module: CourseModuleDto): Boolean = module.modname == "assign"

/** An assignment opens on its Moodle page; null when the module has no link. */
internal fun assignOpenUrl(module: CourseModuleDto): String? = pageOpenUrl(module)

/** The module's own Moodle page, as the server gave it. */
internal fun pageOpenUrl(module: CourseModuleDto): String? = module.url.takeIf { it.isNotBlank() }

/** The module's page built from the server origin, for modules that carry no link of their own. */
internal fun publicPageUrl(origin: String?, module: CourseModuleDto): String? =
    pageOpenUrl(module) ?: origin?.takeIf { it.isNotBlank() }
        ?.let { "${it.trimEnd('/')}/mod/${module.modname}/view.php?id=${module.id}" }

/**
 * Manual completion (completion == 1) that a row tap may toggle: only for modules with nothing
 * else to open, so a page or a quiz still opens on tap.
 */
internal fun completionManualEligible(modname: String, module: CourseModuleDto): Boolean =
    module.completion == 1 && module.completiondata != null && modname == "label"

/** The Moodle site: relative file links and module pages resolve against it. */
internal fun moodleSiteUrl(): String = serviceUrl("moodle", "https://lms.example/")

/**
 * The receiver is not read, so every TokenStore yields the same moodleSiteUrl() value. The
 * resource branch puts this value in front of relative file links.
 */
internal fun TokenStore.getBaseUrl(): String = moodleSiteUrl()
