/*
 * Builds the settings screen as three pages chosen by a page name: main, notifications and widget.
 * On entry, each setting is read once from SettingsStore into local state. Each change writes the
 * store, and all but language also update their local copy, then trigger what depends on it, such
 * as reminder rescheduling, push resync, widget redraws or activity recreation. A lifecycle
 * observer re-reads the notification and exact-alarm permissions on each resume. Each ChoiceRow
 * opens its own bottom sheet, whose rows take taps and holds through pressGestures.
 */
package ru.fennelor.mobile.ui.settings

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.glance.appwidget.updateAll
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import kotlinx.coroutines.launch
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.settings.AccentColor
import ru.fennelor.mobile.data.settings.LESSON_REMINDER_OPTIONS
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.data.settings.ThemeMode
import ru.fennelor.mobile.data.settings.WIDGET_REFRESH_OPTIONS
import ru.fennelor.mobile.data.settings.WIDGET_SWITCH_HOUR_OPTIONS
import ru.fennelor.mobile.push.LessonReminders
import ru.fennelor.mobile.push.PushSubscriptionSync
import ru.fennelor.mobile.ui.theme.ThemeState
import ru.fennelor.mobile.ui.theme.applyStartingWindowTheme
import ru.fennelor.mobile.widget.ScheduleWidget
import ru.fennelor.mobile.widget.WidgetDayRollover

/** Interface languages offered, with their names written in themselves. */
private val LANGUAGES = listOf("ru" to "Русский", "en" to "English")

/**
 * Settings in three pages: main (appearance, language, proxy), notifications and widget. Every
 * change is stored at once and handed to what reads it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val app = context.applicationContext
    // remember keeps one store for the screen's lifetime, built with the application context
    // rather than the activity.
    val store = remember { SettingsStore(app) }
    val scope = rememberCoroutineScope()
    // page.value names the page: "notifications" and "widget" select sub-pages, and any other
    // value shows the main page.
    val page = remember { PageStateFactory() }
    // System back leaves a sub-page for main first, like the top bar's arrow.
    BackHandler(enabled = page.value != "main", onBack = remember(page, onBack) { BackAction(onBack, page) })

    // Read once here and again on every resume by the observer below; the hint rows depend on
    // these two flags.
    var notificationsAllowed by remember { mutableStateOf(NotificationManagerCompat.from(app).areNotificationsEnabled()) }
    var exactAllowed by remember { mutableStateOf(LessonReminders.canScheduleExact(app)) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Permissions may change in the system settings while the app is away: re-read them on return.
    DisposableEffect(lifecycleOwner) {
        // Only ON_RESUME refreshes the flags; other lifecycle events are ignored.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                notificationsAllowed = NotificationManagerCompat.from(app).areNotificationsEnabled()
                exactAllowed = LessonReminders.canScheduleExact(app)
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The effect's result is built from the same owner and observer just registered; a new
        // lifecycleOwner restarts the effect.
        NotificationObserverDisposable(lifecycleOwner, observer)
    }

    // These copies are seeded from the store only once. Afterwards, each handler updates the copy
    // and the store together, so the UI does not re-read the store.
    var theme by remember { mutableStateOf(store.themeMode) }
    var oledUnlocked by remember { mutableStateOf(store.isOledUnlocked) }
    var accent by remember { mutableStateOf(store.accentColor) }
    var proxyFallback by remember { mutableStateOf(store.isProxyFallbackEnabled) }
    var push by remember { mutableStateOf(store.pushNotificationsEnabled) }
    var reminders by remember { mutableStateOf(store.lessonRemindersEnabled) }
    var reminderMinutes by remember { mutableStateOf(store.lessonReminderMinutes) }
    var scheduleChanges by remember { mutableStateOf(store.scheduleChangeNotificationsEnabled) }
    var refreshMinutes by remember { mutableStateOf(store.widgetRefreshMinutes) }
    var switchHour by remember { mutableStateOf(store.widgetSwitchHour) }
    // The group is read once on entry; remember has no key, so a group changed elsewhere shows
    // only after the screen re-enters composition.
    val group = remember { PushSubscriptionSync.currentGroup(app) }
    // The first verdict is read before any sync; resyncPush overwrites it once sync has run.
    var groupSupported by remember { mutableStateOf(PushSubscriptionSync.isGroupSupported(app, group)) }

    // The widget draws with the theme and the switch hour, so it is redrawn after they change.
    val updateWidgets = { scope.launch { ScheduleWidget().updateAll(app) } }
    // The backend keeps the subscription; its verdict for the group is shown once it answers.
    val resyncPush = {
        scope.launch {
            // sync runs first inside the same coroutine, so the support verdict is re-read only
            // after it returns.
            PushSubscriptionSync.sync(app)
            groupSupported = PushSubscriptionSync.isGroupSupported(app, group)
        }
    }

    // Scaffold padding keeps the scrolling column below the top bar, whose title and back icon
    // read the same page state.
    Scaffold(
        topBar = {
            TopAppBar(
                title = PageTitleContent(page),
                navigationIcon = BackButtonContent(page, onBack),
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .padding(padding)
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
        ) {
            // The page string picks one of three bodies inside one scrollable column.
            when (page.value) {
                "notifications" -> {
                    // The hint follows notificationsAllowed, which the resume observer refreshes
                    // after the user returns from the system settings.
                    if (!notificationsAllowed) {
                        HintText(stringResource(R.string.settings_notifications_permission_hint))
                    }
                    // The store is written before reschedule and resync run, so both are called
                    // after the new value is saved.
                    SwitchRow(stringResource(R.string.settings_push_notifications), push) {
                        push = it
                        store.pushNotificationsEnabled = it
                        LessonReminders.reschedule(app)
                        resyncPush()
                    }
                    HintText(stringResource(R.string.settings_push_master_hint))
                    // Lesson reminders can be switched only while push is on; their stored value
                    // is left as is when push goes off.
                    SwitchRow(stringResource(R.string.settings_notify_lessons), reminders, enabled = push) {
                        reminders = it
                        store.lessonRemindersEnabled = it
                        LessonReminders.reschedule(app)
                    }
                    // The lead-time choice appears only when both push and reminders are on; e.g.
                    // push off hides it even if reminders stay true.
                    if (push && reminders) {
                        ChoiceRow(
                            title = stringResource(R.string.settings_notify_lessons_before),
                            options = LESSON_REMINDER_OPTIONS,
                            selected = reminderMinutes,
                            label = { reminderLeadLabel(it) },
                            onSelected = {
                                reminderMinutes = it
                                store.lessonReminderMinutes = it
                                LessonReminders.reschedule(app)
                            },
                        )
                        // The exact-alarm hint follows exactAllowed, which is also refreshed on
                        // resume.
                        if (!exactAllowed) HintText(stringResource(R.string.settings_exact_alarm_hint))
                    }
                    SwitchRow(
                        title = stringResource(R.string.settings_notify_schedule_changes),
                        checked = scheduleChanges,
                        enabled = push,
                        subtitle = when {
                            // No group selects the no-group subtitle, and a false verdict selects
                            // the unsupported one; any other verdict uses the plain group
                            // subtitle, each with the group name.
                            group == null -> stringResource(R.string.settings_schedule_changes_no_group)
                            groupSupported == false -> stringResource(R.string.settings_schedule_changes_unsupported, group)
                            else -> stringResource(R.string.settings_schedule_changes_group, group)
                        },
                    ) {
                        // This switch only resyncs the push subscription; unlike the other
                        // notification switches, it does not reschedule lesson reminders.
                        scheduleChanges = it
                        store.scheduleChangeNotificationsEnabled = it
                        resyncPush()
                    }
                }

                "widget" -> {
                    // A new interval is stored, then WidgetDayRollover.scheduleRefresh is called;
                    // the widget is not redrawn here.
                    ChoiceRow(
                        title = stringResource(R.string.settings_widget_refresh),
                        options = WIDGET_REFRESH_OPTIONS,
                        selected = refreshMinutes,
                        label = { stringResource(R.string.settings_widget_refresh_minutes, it) },
                        onSelected = {
                            refreshMinutes = it
                            store.widgetRefreshMinutes = it
                            WidgetDayRollover.scheduleRefresh(app)
                        },
                    )
                    // Labels are the bare hour with :00, e.g. 7 shows as 7:00. After saving,
                    // scheduleNext is called and the widgets are redrawn.
                    ChoiceRow(
                        title = stringResource(R.string.settings_widget_switch),
                        options = WIDGET_SWITCH_HOUR_OPTIONS,
                        selected = switchHour,
                        label = { "$it:00" },
                        onSelected = {
                            switchHour = it
                            store.widgetSwitchHour = it
                            WidgetDayRollover.scheduleNext(app)
                            updateWidgets()
                        },
                    )
                }

                else -> {
                    SectionTitle(stringResource(R.string.settings_section_appearance))
                    // OLED is offered when unlocked, or when it is already the current theme, so
                    // the selected value still has a row.
                    ChoiceRow(
                        title = stringResource(R.string.settings_theme),
                        options = listOfNotNull(
                            ThemeMode.SYSTEM,
                            ThemeMode.LIGHT,
                            ThemeMode.DARK,
                            ThemeMode.OLED.takeIf { oledUnlocked || theme == it },
                        ),
                        selected = theme,
                        label = { stringResource(themeLabel(it)) },
                        onSelected = {
                            theme = it
                            store.themeMode = it
                            ThemeState.mode.value = it
                            applyStartingWindowTheme(app, it)
                            updateWidgets()
                        },
                        // Holding any theme option reveals the hidden pure-black mode.
                        onHold = {
                            oledUnlocked = true
                            store.isOledUnlocked = true
                        },
                    )
                    // Options follow the enum's declaration order; a change also goes to
                    // ThemeState.accent and redraws the widgets.
                    ChoiceRow(
                        title = stringResource(R.string.settings_accent),
                        options = AccentColor.values().toList(),
                        selected = accent,
                        label = { stringResource(accentLabel(it)) },
                        onSelected = {
                            accent = it
                            store.accentColor = it
                            ThemeState.accent.value = it
                            updateWidgets()
                        },
                    )
                    // selected reads store.language on each recomposition instead of a local copy;
                    // the label looks the code up in LANGUAGES.
                    ChoiceRow(
                        title = stringResource(R.string.settings_language),
                        options = LANGUAGES.map { it.first },
                        selected = store.language,
                        label = { code -> LANGUAGES.first { it.first == code }.second },
                        onSelected = {
                            store.language = it
                            // The language wraps the activity's base context, so it applies on
                            // a new activity.
                            (context as? Activity)?.recreate()
                        },
                    )
                    // The proxy fallback switch only updates its copy and the store; nothing else
                    // is called here.
                    SwitchRow(stringResource(R.string.settings_proxy_fallback), proxyFallback) {
                        proxyFallback = it
                        store.isProxyFallbackEnabled = it
                    }
                    // The subtitle follows the local push copy, which the notifications page
                    // updates in place.
                    NavigationRow(
                        title = stringResource(R.string.settings_notifications),
                        subtitle = stringResource(
                            if (push) R.string.settings_notifications_on else R.string.settings_notifications_off,
                        ),
                        onClick = remember(page) { ShowNotificationsAction(page) },
                    )
                    NavigationRow(
                        title = stringResource(R.string.settings_widget_section),
                        subtitle = null,
                        onClick = remember(page) { ShowWidgetAction(page) },
                    )
                }
            }
        }
    }
}

/**
 * This when over the enum is exhaustive: adding a ThemeMode constant fails compilation until it
 * gets a label here.
 */
private fun themeLabel(mode: ThemeMode): Int = when (mode) {
    ThemeMode.SYSTEM -> R.string.settings_theme_system
    ThemeMode.LIGHT -> R.string.settings_theme_light
    ThemeMode.DARK -> R.string.settings_theme_dark
    ThemeMode.OLED -> R.string.settings_theme_oled
}

/**
 * Exhaustive as well: a new AccentColor constant needs a label here.
 */
private fun accentLabel(accent: AccentColor): Int = when (accent) {
    AccentColor.BLUE -> R.string.settings_accent_blue
    AccentColor.RED -> R.string.settings_accent_red
    AccentColor.PURPLE -> R.string.settings_accent_purple
    AccentColor.GREEN -> R.string.settings_accent_green
}

/**
 * 60 has its own string; any other value, e.g. 15, is put into the minutes format.
 */
@Composable
private fun reminderLeadLabel(minutes: Int): String =
    if (minutes == 60) stringResource(R.string.reminder_lead_60) else stringResource(R.string.reminder_lead_minutes, minutes)

@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp, bottom = 4.dp),
        color = MaterialTheme.colorScheme.primary,
        style = MaterialTheme.typography.labelLarge,
    )
}

@Composable
private fun HintText(text: String) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * The whole padded column is the click target, because clickable precedes padding.
 */
@Composable
private fun NavigationRow(title: String, subtitle: String?, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
    ) {
        Text(title, style = MaterialTheme.typography.bodyLarge)
        if (subtitle != null) {
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * A row tap sends the flipped value, and the Switch sends its own new value, so both paths reach
 * onChange with the same result; disabled turns off both.
 */
@Composable
private fun SwitchRow(
    title: String,
    checked: Boolean,
    enabled: Boolean = true,
    subtitle: String? = null,
    onChange: (Boolean) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled) { onChange(!checked) }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            if (subtitle != null) {
                Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
        Switch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}

/**
 * A setting with one of [options]: the row shows the chosen one and opens a bottom sheet, where a
 * tap chooses and holding calls [onHold].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun <T> ChoiceRow(
    title: String,
    options: List<T>,
    selected: T,
    label: @Composable (T) -> String,
    onSelected: (T) -> Unit,
    onHold: ((T) -> Unit)? = null,
) {
    // Each ChoiceRow keeps its own open flag, sheet state and scope, so the sheets of different
    // settings do not share state.
    val showSheet = remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()
    // The row's subtitle is the label of the current selection, and tapping the row only raises
    // the open flag.
    NavigationRow(title, label(selected)) { showSheet.value = true }
    if (showSheet.value) {
        // A swipe or an outside dismissal only clears the flag; choosing goes through
        // pressGestures, which hides the sheet before clearing it.
        ModalBottomSheet(onDismissRequest = { showSheet.value = false }, sheetState = sheetState) {
            Text(
                title,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                style = MaterialTheme.typography.titleMedium,
            )
            options.forEach { value ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .pointerInput(value, selected, onHold != null) {
                            // The pointerInput keys (value, selected and whether onHold exists)
                            // restart this gesture loop when they change, so each press compares
                            // against the current selection.
                            pressGestures(value, onHold, scope, sheetState, selected, onSelected, showSheet)
                        }
                        .padding(horizontal = 16.dp, vertical = 4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // onClick = null leaves the radio button passive, so presses reach the row's
                    // gesture handler instead.
                    RadioButton(selected = value == selected, onClick = null)
                    Text(label(value), modifier = Modifier.padding(start = 12.dp))
                }
            }
        }
    }
}
