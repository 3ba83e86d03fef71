/*
 * Hosts the Compose UI. MainActivity restores theme, accent and login state, schedules reminders
 * and push sync, then shows a NavHost whose start route depends on login or guest choice.
 * MainShell is the main route: a bottom-tab scaffold with fewer tabs for guests, plus a blocking
 * ban dialog, an update banner and a notification permission request. An open-update intent extra
 * sets LaunchRequests.openUpdate. MainShell turns that flag into a switch to the Menu tab and a
 * pending route, and MenuTab's nested NavHost opens the route and then clears it.
 */
package ru.fennelor.mobile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import ru.fennelor.mobile.data.auth.AuthState
import ru.fennelor.mobile.data.auth.TokenStore
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.push.LessonReminders
import ru.fennelor.mobile.push.PushSubscriptionSync
import ru.fennelor.mobile.ui.common.withAppLanguage
import ru.fennelor.mobile.ui.theme.SvfuMobileTheme
import ru.fennelor.mobile.ui.theme.ThemeState
import ru.fennelor.mobile.ui.theme.applyStartingWindowTheme
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.DateRange
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.outlined.Menu
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable
import ru.fennelor.mobile.ui.board.BoardScreen
import ru.fennelor.mobile.ui.common.BanCheckViewModel
import ru.fennelor.mobile.ui.profile.ProfileScreen
import ru.fennelor.mobile.ui.schedule.ScheduleScreen
import ru.fennelor.mobile.ui.update.UpdateBanner
import ru.fennelor.mobile.ui.update.UpdateBannerViewModel
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    /**
     * Runs when the activity already exists and gets a new intent. setIntent keeps getIntent in
     * step, and the global flag lets an already composed MainShell react through its
     * LaunchedEffect.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent.getBooleanExtra(EXTRA_OPEN_UPDATE, false)) {
            LaunchRequests.openUpdate.value = true
        }
    }

    /**
     * The base context is wrapped before attach, so resources this activity resolves use whatever
     * locale withAppLanguage applies.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase.withAppLanguage())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This covers a cold start, as onNewIntent covers a running activity. Both only ever set
        // the flag to true; MainShell is what resets it.
        if (intent?.getBooleanExtra(EXTRA_OPEN_UPDATE, false) == true) {
            LaunchRequests.openUpdate.value = true
        }
        // Theme mode and accent go into ThemeState before setContent, so the first composed frame
        // already uses the stored choice; applyStartingWindowTheme gets the same mode.
        val store = SettingsStore(applicationContext)
        ThemeState.mode.value = store.themeMode
        applyStartingWindowTheme(applicationContext, store.themeMode)
        ThemeState.accent.value = store.accentColor
        // Login state is re-read from TokenStore on each onCreate, recreation included, so it
        // follows the stored tokens rather than an earlier AuthState value.
        AuthState.isLoggedIn.value = TokenStore(applicationContext).isLoggedIn()
        // Both run on every onCreate, including recreation after a configuration change.
        LessonReminders.reschedule(applicationContext)
        PushSubscriptionSync.syncAsync(applicationContext)
        setContent {
            SvfuMobileTheme {
                val view = LocalView.current
                val backgroundColor = MaterialTheme.colorScheme.background
                // A dark background means the system bar icons must be light
                val darkTheme = backgroundColor.luminance() < 0.5f
                SideEffect(ApplyWindowStyle(this@MainActivity, backgroundColor, view, darkTheme))
                val nav = rememberNavController()
                // A separate SettingsStore for the composition, remembered so recomposition does
                // not rebuild it; AppNavGraph uses it to record the guest choice.
                val settingsStore = remember { SettingsStore(applicationContext) }
                // Example: a user who chose guest mode earlier has isLoggedIn false but
                // hasChosenGuestMode true, so the app opens straight on main with the two guest
                // tabs.
                NavHost(
                    navController = nav,
                    startDestination = if (AuthState.isLoggedIn.value || settingsStore.hasChosenGuestMode) "main" else "login",
                    builder = AppNavGraph(nav, settingsStore),
                )
            }
        }
    }
}

/**
 * Boolean intent extra key. When it is true on a launching or redelivered intent, MainShell opens
 * the update screen inside the Menu tab.
 */
const val EXTRA_OPEN_UPDATE = "open_update"

/**
 * Order matters: MainShell maps index 0 to schedule, 1 to menu, 2 to board and anything higher to
 * profile. The guest list is a prefix of this one, so indices 0 and 1 mean the same in both.
 */
private val BOTTOM_TABS_AUTHORIZED = listOf(
    BottomTab(Icons.Outlined.DateRange, R.string.tab_schedule),
    BottomTab(Icons.Outlined.Menu,      R.string.tab_menu),
    BottomTab(Icons.Outlined.Forum,     R.string.tab_board),
    BottomTab(Icons.Outlined.Person,    R.string.tab_profile),
)

/**
 * Only two tabs, so a saved index of 2 or 3 is reset to 0 in MainShell while the user is a guest.
 */
private val BOTTOM_TABS_GUEST = listOf(
    BottomTab(Icons.Outlined.DateRange, R.string.tab_schedule),
    BottomTab(Icons.Outlined.Menu,      R.string.tab_menu),
)

/**
 * If a guest opened login from main, main sits just below login, and popping returns to that
 * entry. Otherwise login is the root, as at start or after logout, so main is navigated to with
 * ReturnToMainFromLoginOptions.
 */
internal fun NavHostController.returnToMainFromLogin() {
    if (previousBackStackEntry?.destination?.route == "main") {
        popBackStack()
    } else {
        navigate("main", ReturnToMainFromLoginOptions)
    }
}

@Composable
internal fun MainShell(
    onLoggedOut: () -> Unit,
    onLoginRequested: () -> Unit,
) {
    // selectedTab переживает configuration change (поворот экрана / смена темы).
    val selectedTabState = rememberSaveable { mutableStateOf(0) }
    var selectedTab by selectedTabState
    // Route the Menu tab should open next, with null meaning nothing is pending. It uses plain
    // remember, so unlike selectedTab it is lost on a configuration change.
    val pendingMenuRouteState = remember { mutableStateOf<String?>(null) }
    var pendingMenuRoute by pendingMenuRouteState

    // Для openUpdate переключаемся на вкладку меню и открываем экран обновлений.
    val openUpdate by LaunchRequests.openUpdate
    // Keyed on the flag, so the effect restarts on every change. Resetting the flag to false
    // starts one more run, which the if skips. Example: an intent sets true, the effect selects
    // tab 1, queues update and clears the flag.
    LaunchedEffect(openUpdate) {
        if (openUpdate) {
            selectedTab = 1
            pendingMenuRoute = "update"
            LaunchRequests.openUpdate.value = false
        }
    }

    val isLoggedIn by AuthState.isLoggedIn
    // Example: a logged-in user on Profile (index 3) logs out; the guest list has size 2, so 3 >=
    // 2 resets selectedTab to 0 during this same composition.
    val tabs = if (isLoggedIn) BOTTOM_TABS_AUTHORIZED else BOTTOM_TABS_GUEST
    // При выходе из аккаунта часть вкладок пропадает — возвращаем в «Расписание».
    if (selectedTab >= tabs.size) selectedTab = 0

    // Баннер обновления — поверх всех вкладок.
    val updateVm: UpdateBannerViewModel = viewModel()
    // Collected here so banner visibility follows the view model's flow across all tabs.
    val bannerVisible by updateVm.visible.collectAsState()

    // Глобальный gate бана — при появлении причины поверх любой вкладки
    // показывается диалог без кнопки «Закрыть».
    val banVm: BanCheckViewModel = viewModel()
    val context = LocalContext.current
    // The launcher has to be registered during composition, before the effect below can launch it;
    // its result callback is empty, so the outcome changes nothing here.
    val notifPermission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { /* granted/notGranted — обрабатываем тихо */ }
    // Runs once each time MainShell enters composition. On Android 13 (TIRAMISU) and later it asks
    // for POST_NOTIFICATIONS only when it is not yet granted; on older versions nothing is
    // requested.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            notifPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
    // A null reason shows no dialog. Any non-null string becomes the dialog body, and the dialog
    // stays up as long as banVm keeps the value non-null.
    val bannedReason by banVm.banned.collectAsState()
    // onDismissRequest does nothing, so Back or a tap outside cannot close the dialog. The only
    // way out is the logout button. That button calls onLoggedOut right away without waiting for
    // sessionProvider.clear(), and any failure of it is swallowed by runCatching.
    bannedReason?.let { reason ->
        AlertDialog(
            onDismissRequest = MainShellNoOp,
            confirmButton = {
                TextButton(onClick = {
                    val app = context.applicationContext as SvfuApp
                    CoroutineScope(Dispatchers.IO)
                        .launch { runCatching { app.sessionProvider.clear() } }
                    onLoggedOut()
                }) { Text(stringResource(R.string.ban_logout_button)) }
            },
            title = { Text(stringResource(R.string.ban_dialog_title)) },
            text = { Text(reason) },
        )
    }

    // The bottom bar gets the same tab list used for the index check above, so the highlighted
    // index always exists in it.
    Scaffold(
        bottomBar = {
            SvfuBottomBar(
                tabs = tabs,
                selected = selectedTab,
                onSelect = SelectTabAction(selectedTabState),
            )
        },
    ) { padding ->
        Box(modifier = Modifier.padding(padding).fillMaxSize()) {
            // Board and profile are also guarded by isLoggedIn, so indices 2 and up draw an empty
            // box for a guest even before the reset takes effect. The else branch catches 3 and
            // anything larger.
            when (selectedTab) {
                0 -> ScheduleScreen()
                1 -> MenuTab(
                    pendingRoute = pendingMenuRoute,
                    onPendingRouteConsumed = ClearPendingRouteAction(pendingMenuRouteState),
                    onLoginRequested = onLoginRequested,
                )
                2 -> if (isLoggedIn) BoardScreen()
                else -> if (isLoggedIn) ProfileScreen(onLoggedOut = onLoggedOut)
            }
            // Drawn after the tab content in the same Box, so it appears above every tab. Its
            // click handler gets the same two state holders that the open-update flag path writes.
            UpdateBanner(
                visible = bannerVisible,
                onClick = UpdateBannerAction(updateVm, selectedTabState, pendingMenuRouteState),
                onDismiss = DismissUpdateBannerAction(updateVm),
                modifier = Modifier.align(Alignment.TopCenter),
            )
        }
    }
}

/**
 * Вкладка «Меню» — отдельный NavHost внутри таба.
 */
@Composable
private fun MenuTab(
    pendingRoute: String? = null,
    onPendingRouteConsumed: () -> Unit = MenuTabNoOp,
    onLoginRequested: () -> Unit = MenuTabNoOp,
) {
    // A controller separate from the activity's, so menu screens stack inside the tab while the
    // bottom bar stays. It lives only while MenuTab is composed, so leaving the tab and coming
    // back restarts at menu.
    val navController = rememberNavController()
    val context = LocalContext.current
    // Remembered per MenuTab composition and passed only to the course detail route.
    val sessionProvider = remember { TokenStore(context) }

    // After navigating, the parent is told to clear the route; the key then becomes null and that
    // rerun does nothing. Example: pendingRoute update is pushed over menu, so Back returns to the
    // menu list.
    LaunchedEffect(pendingRoute) {
        if (pendingRoute != null) {
            navController.navigate(pendingRoute)
            onPendingRouteConsumed()
        }
    }

    // Segments in braces are path arguments filled from the navigated string. For example,
    // attendance followed by a slash and an id matches attendance/{journalId}, not the plain
    // attendance list.
    NavHost(navController = navController, startDestination = "menu") {
        composable("menu") { entry ->
            with(MenuTabContent(onLoginRequested, navController)) { Content(entry) }
        }
        composable("attendance") { entry -> AttendanceListEntry(navController)(this, entry) }
        composable("attendance/{journalId}") { entry ->
            AttendanceDetailEntry(navController)(this, entry)
        }
        composable("grades") { entry -> GradesEntry(navController)(this, entry) }
        composable("debts") { entry -> DebtsEntry(navController)(this, entry) }
        composable("update") { entry ->
            with(UpdateRoute(navController)) { UpdateRouteContent(entry) }
        }
        composable("notifications") { entry ->
            with(NotificationsRoute(navController)) { NotificationsRouteContent(entry) }
        }
        composable("about") { entry ->
            with(AboutRoute(navController)) { AboutRouteContent(entry) }
        }
        composable("status") { entry ->
            with(StatusRoute(navController)) { StatusRouteContent(entry) }
        }
        composable("bug-report") { entry ->
            with(BugReportContent(navController)) { Content(entry) }
        }
        composable("admin-panel") { entry ->
            with(AdminPanelContent(navController)) { Content(entry) }
        }
        composable("settings") { entry ->
            with(SettingsContent(navController)) { Content(entry) }
        }
        composable("sdo") { entry ->
            with(MoodleContent(navController)) { Content(entry) }
        }
        // Four segments including page select the lecture route below instead, because its third
        // segment must literally be page.
        composable("sdo/{courseId}/{courseName}") { entry ->
            CourseDetailEntry(sessionProvider, navController)(this, entry)
        }
        composable("sdo/{courseId}/page/{moduleId}") { entry ->
            LectureEntry(navController)(this, entry)
        }
        composable("sdo/quiz/{moduleId}/{quizName}") { entry ->
            QuizEntry(navController)(this, entry)
        }
    }
}

/**
 * onSelect receives the tab's position in tabs, and MainShell uses it directly as selectedTab, so
 * the list order must match MainShell's index mapping.
 */
@Composable
private fun SvfuBottomBar(
    tabs: List<BottomTab>,
    selected: Int,
    onSelect: (Int) -> Unit,
) {
    val palette = MaterialTheme.colorScheme
    Surface(color = palette.background) {
        Column {
            HorizontalDivider(color = palette.outlineVariant)
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top,
            ) {
                // The tab bar is built from the list on each recomposition, so logging out shrinks
                // it from four items to two at once.
                tabs.forEachIndexed { i, t ->
                    BottomBarItem(
                        icon = t.icon,
                        label = stringResource(t.labelRes),
                        active = selected == i,
                        onClick = { onSelect(i) },
                    )
                }
            }
        }
    }
}

@Composable
private fun BottomBarItem(
    icon: ImageVector,
    label: String,
    active: Boolean,
    onClick: () -> Unit,
) {
    // Active and inactive tabs differ in colour here and in font weight below; with the ripple
    // turned off, these are the only visual feedback.
    val color = if (active) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.onSurfaceVariant
    // A remembered interaction source with indication = null means taps show no ripple, while the
    // rounded clip still bounds the touch area's shape.
    val src = remember { MutableInteractionSource() }
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(10.dp))
            .clickable(interactionSource = src, indication = null, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The label doubles as the icon's content description.
        Icon(icon, label, modifier = Modifier.size(20.dp), tint = color)
        Spacer(Modifier.height(4.dp))
        Text(
            text = label,
            color = color,
            fontWeight = if (active) FontWeight.Bold else FontWeight.Medium,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
