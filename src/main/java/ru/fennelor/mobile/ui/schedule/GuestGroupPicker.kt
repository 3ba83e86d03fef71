/*
 * Shows a bottom sheet where a guest picks a university group, and derives a group's course from
 * the year digits at the end of its name. The sheet loads the institutes once per reload key, then
 * renders exactly one state: a load error with retry, a spinner, the groups of an opened institute
 * with course chips and a text filter, a search across all institutes, or the institute list. The
 * query, the selected institute and the course filter are Compose state that these states read and
 * reset. Choosing a group hides the sheet first and only then reports the name.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import kotlinx.coroutines.launch
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.model.InstituteGroups
import ru.fennelor.mobile.data.network.UpdateNetworkModule
import ru.fennelor.mobile.data.settings.SettingsStore

// Курс по году поступления в номере группы (новый учебный год считается с августа).
private val GROUP_YEAR_SUFFIX = Regex("-(\\d{2})(?:-\\d{1,2})?(?:\\s*\\(.*\\))?\\s*$")

/**
 * Takes the two digits after the hyphen that ends the name, optionally followed by a one- or
 * two-digit -N suffix and a bracketed note, and treats them as year 20yy. It counts courses from
 * the academic year, which starts in August. Example: yy = 23 with academicStart = 2025 gives 2025
 * - 2023 + 1 = 3. It returns null when the pattern is absent or the result falls outside 1..6, so
 * such groups never get a chip and are hidden whenever a course filter is active.
 */
internal fun courseOf(group: String): Int? {
    val yy = GROUP_YEAR_SUFFIX.find(group)?.groupValues?.get(1)?.toIntOrNull() ?: return null
    val now = LocalDate.now()
    val baseYear = yy + 2000
    // August through December belong to the academic year that starts this calendar year, and
    // January through July to the one that started last year, so a group keeps the same course
    // across both halves.
    val academicStart = if (now.monthValue >= 8) now.year else now.year - 1
    val course = academicStart - baseYear + 1
    return if (course in 1..6) course else null
}

// Выбор университетской группы для гостевого режима.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GuestGroupPickerSheet(onDismiss: () -> Unit, onGroupSelected: (String) -> Unit) {
    val context = LocalContext.current
    // Created once while the sheet stays in composition, so recompositions reuse the same
    // instance.
    val api = remember { UpdateNetworkModule.createXlsxSchedule() }
    // Read only once when the sheet enters composition, so the highlighted current group does not
    // follow later changes to the setting while the sheet is open.
    val currentGuest = remember { SettingsStore(context).guestGroupName }

    // null means the load has not finished; the when below shows a spinner for it.
    var institutes by remember { mutableStateOf<List<InstituteGroups>?>(null) }
    var loadFailed by remember { mutableStateOf(false) }
    // Bumped by the retry button; as the LaunchedEffect key, each change cancels any running load
    // and starts a new one.
    var reloadKey by remember { mutableIntStateOf(0) }
    var selectedInstitute by remember { mutableStateOf<InstituteGroups?>(null) }
    var query by remember { mutableStateOf("") }
    var course by remember { mutableStateOf<Int?>(null) }

    // Clears the error flag before loading, so a retry leaves the error state. Because institutes
    // is still null after a failure, the spinner shows until the new result arrives. Institutes
    // without groups are dropped, so no empty card can be opened.
    LaunchedEffect(reloadKey) {
        loadFailed = false
        try {
            institutes = api.groups().institutes.filter { it.groups.isNotEmpty() }
        } catch (_: Exception) {
            loadFailed = true
        }
    }

    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    // Animates the sheet closed and reports the group when that hide job completes.
    // invokeOnCompletion also fires on cancellation, so the callback still runs if the animation
    // is interrupted.
    fun choose(group: String) {
        scope.launch { sheetState.hide() }.invokeOnCompletion { onGroupSelected(group) }
    }

    // Dismissing by swipe or by tapping outside calls only onDismiss; no group is reported then.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        // The sheet content is capped at 90% height so the lists below can take the remaining
        // space through weight. imePadding keeps the field and list above the keyboard.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.9f)
                .imePadding()
                .padding(horizontal = 20.dp),
        ) {
            // Returns to institute level, clearing the query and course too, since they applied to
            // the group list being left.
            fun clearSelection() {
                selectedInstitute = null
                query = ""
                course = null
            }

            // Заголовок с навигацией: на уровне групп стрелка "назад" к списку институтов.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The back arrow appears only at group level; at institute level there is nothing
                // to return to.
                if (selectedInstitute != null) {
                    IconButton(onClick = { clearSelection() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                }
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        stringResource(R.string.group_picker_group_title),
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // Under the title, shows the opened institute's name, or its label when the
                    // name is null.
                    selectedInstitute?.let {
                        Text(
                            it.name ?: it.label,
                            style = MaterialTheme.typography.bodySmall,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // One query drives every state: it filters the opened institute's groups, or otherwise
            // searches across all institutes.
            OutlinedTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = {
                    Text(
                        stringResource(
                            if (selectedInstitute == null) R.string.group_picker_search_placeholder_institutes
                            else R.string.group_picker_search_placeholder_groups
                        )
                    )
                },
                leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
                trailingIcon = {
                    if (query.isNotEmpty()) {
                        IconButton(onClick = { query = "" }) {
                            Icon(Icons.Filled.Clear, contentDescription = null)
                        }
                    }
                },
                singleLine = true,
                shape = RoundedCornerShape(14.dp),
            )
            Spacer(Modifier.height(10.dp))

            // Branch order matters. The error wins over a null list. An opened institute wins over
            // the query, so typing there filters its groups instead of starting a global search.
            // The institute list is the fallback.
            when {
                // Состояние ошибки загрузки из сети.
                loadFailed -> Column(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        stringResource(R.string.group_picker_load_error),
                        color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = { reloadKey++ }) {
                        Text(stringResource(R.string.group_picker_retry))
                    }
                }

                institutes == null -> Box(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 40.dp),
                    contentAlignment = Alignment.Center,
                ) { CircularProgressIndicator() }

                // Внутри института: курсы, затем группы выбранного курса.
                selectedInstitute != null -> {
                    val inst = selectedInstitute!!
                    // Recomputed only when the institute changes and holds the distinct non-null
                    // courses in ascending order. Example: with academicStart 2025, groups ending
                    // in 24, 23, 24 and one without a year give [2, 3].
                    val courses = remember(inst) {
                        inst.groups.mapNotNull { courseOf(it) }.distinct().sorted()
                    }
                    // Chips appear only when there are more than one course; with one or none, a
                    // filter would change nothing.
                    if (courses.size > 1) {
                        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Tapping the selected chip clears the course filter; tapping another
                            // chip switches the filter to it.
                            items(courses) { c ->
                                FilterChip(
                                    selected = course == c,
                                    onClick = { course = if (course == c) null else c },
                                    label = { Text(c.toString()) },
                                )
                            }
                        }
                        Spacer(Modifier.height(8.dp))
                    }
                    val q = query.trim()
                    // A group passes when it contains the trimmed query, ignoring case, and, if a
                    // course is chosen, its derived course equals that course. An empty query
                    // matches every group.
                    val groups = inst.groups.filter {
                        it.contains(q, ignoreCase = true) &&
                            (course == null || courseOf(it) == course)
                    }
                    if (groups.isEmpty()) {
                        EmptyHint()
                    } else {
                        LazyColumn(modifier = Modifier.weight(1f)) {
                            // The guest's current group is highlighted. No caption is passed
                            // because the institute already appears in the header.
                            items(groups) { group ->
                                GroupRow(group, null, group == currentGuest) { choose(group) }
                            }
                        }
                    }
                }

                // Поиск по группам/институтам.
                query.isNotBlank() -> {
                    val q = query.trim()
                    // Every group of an institute matches when the institute's label or name
                    // contains the query; otherwise only groups whose own names contain it match.
                    // Results keep institute and group order and stop after the first 80 pairs.
                    val matches = institutes!!
                        .flatMap { inst ->
                            inst.groups
                                .filter {
                                    inst.label.contains(q, ignoreCase = true) ||
                                        (inst.name ?: "").contains(q, ignoreCase = true) ||
                                        it.contains(q, ignoreCase = true)
                                }
                                .map { inst to it }
                        }
                        .take(80)
                    if (matches.isEmpty()) {
                        EmptyHint()
                    } else {
                        LazyColumn(modifier = Modifier.weight(1f)) {
                            // The institute label is shown as a caption because results here come
                            // from several institutes.
                            items(matches) { (institute, group) ->
                                GroupRow(group, institute.label, group == currentGuest) { choose(group) }
                            }
                        }
                    }
                }

                // Список институтов (с фильтрацией по коду/названию).
                else -> {
                    val filtered = institutes!!.filter {
                        query.isBlank() ||
                            it.label.contains(query.trim(), ignoreCase = true) ||
                            (it.name ?: "").contains(query.trim(), ignoreCase = true)
                    }
                    LazyColumn(modifier = Modifier.weight(1f)) {
                        items(filtered) { inst ->
                            InstituteCard(inst) {
                                // Opening an institute clears the query and course, so its group
                                // list starts unfiltered.
                                selectedInstitute = inst
                                query = ""
                                course = null
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Hint shown when the filters leave no rows to list.
 */
@Composable
private fun EmptyHint() {
    Text(
        stringResource(R.string.group_picker_no_matches),
        modifier = Modifier.padding(vertical = 20.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
internal fun InstituteCard(inst: InstituteGroups, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.background)
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A fixed 64dp badge holds the label on up to two lines, so the names in the column after
        // it line up across cards.
        Box(
            modifier = Modifier
                .width(64.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(MaterialTheme.colorScheme.primaryContainer)
                .padding(horizontal = 6.dp, vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                inst.label,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 2,
            )
        }
        Spacer(Modifier.width(14.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                inst.name ?: inst.label,
                style = MaterialTheme.typography.bodyLarge,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            // The same count is passed as the plural quantity and as the format argument, so the
            // number and the word form agree.
            Text(
                pluralStringResource(
                    R.plurals.group_picker_groups, inst.groups.size, inst.groups.size,
                ),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/**
 * Renders one selectable group row. isCurrent switches the background, text colour and weight and
 * adds a check icon. A non-null caption appears at the end, capped at 140dp wide.
 */
@Composable
internal fun GroupRow(name: String, caption: String?, isCurrent: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 3.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(
                if (isCurrent) MaterialTheme.colorScheme.primaryContainer
                else MaterialTheme.colorScheme.background
            )
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            name,
            modifier = Modifier.weight(1f),
            color = if (isCurrent) MaterialTheme.colorScheme.onPrimaryContainer
            else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (isCurrent) FontWeight.SemiBold else FontWeight.Normal,
            style = MaterialTheme.typography.bodyLarge,
        )
        if (caption != null) {
            Text(
                caption,
                modifier = Modifier.widthIn(max = 140.dp),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The gap is added only together with the icon, so rows without it end flush at the
        // padding.
        if (isCurrent) {
            Spacer(Modifier.width(8.dp))
            Icon(
                Icons.Filled.Check,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary,
            )
        }
    }
}
