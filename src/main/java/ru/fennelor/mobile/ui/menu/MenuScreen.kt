/*
 * Builds the app's main menu with Jetpack Compose. MenuScreen reads the saved admin flag and the
 * login state, asks menuSections for the sections to show, and renders each entry as a row whose
 * tap passes that entry's route string to onNavigate. Logged-out users see a banner and a login
 * button above the list, while logged-in users see the same banner inside the list. The footer
 * counts taps on the version label. Once the count reaches ADMIN_UNLOCK_TAPS, it sets a local flag
 * and saves it to SettingsStore, so the next recomposition adds the admin entry.
 */
package ru.fennelor.mobile.ui.menu

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.AdminPanelSettings
import androidx.compose.material.icons.outlined.BugReport
import androidx.compose.material.icons.outlined.EventAvailable
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Insights
import androidx.compose.material.icons.outlined.MenuBook
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.School
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.SystemUpdate
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.auth.AuthState
import ru.fennelor.mobile.data.settings.SettingsStore

/**
 * Taps needed on the version label before onUnlockAdmin fires. The counter starts at 0, so the
 * seventh tap unlocks.
 */
private const val ADMIN_UNLOCK_TAPS = 7

/**
 * Top-level menu screen. Routes are passed to onNavigate unchanged, for example "grades".
 * onLoginRequested defaults to a no-op, so the login button does nothing unless a caller supplies
 * a handler.
 */
@Composable
fun MenuScreen(
    onNavigate: (String) -> Unit,
    onLoginRequested: () -> Unit = {}
) {
    val context = LocalContext.current
    // Remembered so one SettingsStore is created when the screen enters composition, rather than a
    // new one on every recomposition.
    val store = remember { SettingsStore(context) }
    // Seeded once from the stored flag, then kept in Compose state so that unlocking redraws the
    // menu at once without reading the store again.
    var adminUnlocked by remember { mutableStateOf(store.isAdminPanelUnlocked) }
    // Read on each composition. It decides both which sections exist and where the banner is
    // placed.
    val isLoggedIn = AuthState.isLoggedIn.value
    // Rebuilt on every recomposition, so a change to adminUnlocked or isLoggedIn changes the
    // entries straight away.
    val sections = menuSections(adminUnlocked, isLoggedIn)

    Scaffold { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.menu_title),
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.ExtraBold,
                modifier = Modifier.padding(start = 24.dp, top = 20.dp, end = 24.dp, bottom = 8.dp)
            )
            // The banner appears exactly once in either login state: here above the login button
            // when logged out, or above the first section when logged in.
            if (!isLoggedIn) {
                MenuBanner(
                    modifier = Modifier.padding(start = 24.dp, end = 24.dp, top = 12.dp, bottom = 4.dp)
                )
                Button(
                    onClick = onLoginRequested,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, end = 24.dp, bottom = 12.dp)
                ) {
                    Text(stringResource(R.string.menu_item_login))
                }
            }

            // The weight gives this box whatever height is left under the title, banner and
            // button. maxHeight exposes that height to the scrolling column.
            BoxWithConstraints(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
            ) {
                // heightIn(min = maxHeight) makes the column at least as tall as the visible area,
                // so the weighted Spacer can push the footer to the bottom when the list is short.
                // When the list is taller than the visible area, the column scrolls instead.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .heightIn(min = maxHeight)
                        .padding(horizontal = 24.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The first section gets 14dp of top padding and later sections get 22dp. With
                    // a login, the banner is inserted before index 0 only.
                    sections.forEachIndexed { index, section ->
                        if (index == 0 && isLoggedIn) {
                            MenuBanner(
                                modifier = Modifier.padding(top = 14.dp, bottom = 4.dp)
                            )
                        }
                        Text(
                            text = section.title.uppercase(),
                            style = MaterialTheme.typography.labelMedium,
                            fontWeight = FontWeight.ExtraBold,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(top = if (index == 0) 14.dp else 22.dp, bottom = 2.dp)
                        )
                        // Dividers go only between rows, so a section with one entry has none.
                        section.entries.forEachIndexed { rowIndex, entry ->
                            if (rowIndex > 0) {
                                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                            }
                            MenuRow(entry = entry, onClick = { onNavigate(entry.route) })
                        }
                    }
                    // Takes up any spare height in the minimum-height column so the footer sits at
                    // the bottom. It shrinks to nothing when the content already overflows.
                    Spacer(
                        Modifier
                            .weight(1f)
                    )
                    // The unlock callback updates both the state and the store. The state redraws
                    // the menu now, and the store keeps the flag for later visits.
                    AppInfoFooter(
                        adminUnlocked = adminUnlocked,
                        onUnlockAdmin = {
                            adminUnlocked = true
                            store.isAdminPanelUnlocked = true
                        }
                    )
                }
            }
        }
    }
}

/**
 * Composable only because stringResource must be called during composition. Logged out, it yields
 * two sections: activity with just "update", and system. Logged in, it yields three: study with
 * four entries, activity with three, and system.
 */
@Composable
private fun menuSections(adminUnlocked: Boolean, isLoggedIn: Boolean): List<MenuSection> = buildList {
    if (isLoggedIn) {
        add(
            MenuSection(
                stringResource(R.string.menu_section_study),
                listOf(
                    MenuEntry(Icons.Outlined.EventAvailable, stringResource(R.string.menu_item_attendance), "attendance"),
                    MenuEntry(Icons.Outlined.MenuBook, stringResource(R.string.menu_item_grades), "grades"),
                    MenuEntry(Icons.Outlined.Warning, stringResource(R.string.menu_item_debts), "debts"),
                    MenuEntry(Icons.Outlined.School, "СДО (Beta)", "sdo")
                )
            )
        )
    }

    add(
        MenuSection(
            stringResource(R.string.menu_section_activity),
            buildList {
                // Notifications and bug report exist only with a login, so a logged-out activity
                // section holds a single row.
                if (isLoggedIn) add(MenuEntry(Icons.Outlined.Notifications, stringResource(R.string.menu_item_notifications), "notifications"))
                add(MenuEntry(Icons.Outlined.SystemUpdate, stringResource(R.string.menu_item_update), "update"))
                if (isLoggedIn) add(MenuEntry(Icons.Outlined.BugReport, stringResource(R.string.menu_item_bug_report), "bug-report"))
            }
        )
    )
    add(
        MenuSection(
            stringResource(R.string.menu_section_system),
            buildList {
                add(MenuEntry(Icons.Outlined.Settings, stringResource(R.string.menu_item_settings), "settings"))
                add(MenuEntry(Icons.Outlined.Insights, stringResource(R.string.menu_item_status), "status"))
                add(MenuEntry(Icons.Outlined.Info, stringResource(R.string.menu_item_about), "about"))
                // The admin entry is always the last row of the system section, after about.
                if (adminUnlocked) {
                    add(MenuEntry(Icons.Outlined.AdminPanelSettings, stringResource(R.string.menu_item_admin_panel), "admin-panel"))
                }
            }
        )
    )
}

/**
 * aspectRatio sets the banner height to its width divided by this value. For example, a 312dp-wide
 * banner is about 56dp tall.
 */
private const val BANNER_ASPECT = 5.5789475f
private const val BANNER_URL = "https://t.me/example_bot?start=app"
private val BannerBg = Color(0xFF322840)
private val BannerLogoTile = Color(0xFF1F1F27)
private val BannerLogoMark = Color(0xFFBA9EE9)
private val BannerAccent = Color(0xFFBBA3EC)
private val BannerTitle = Color(0xFFBE9DEE)

/**
 * A clickable strip holding a drawn logo and two text lines. Tapping it hands BANNER_URL to the
 * platform URI handler.
 */
@Composable
private fun MenuBanner(modifier: Modifier = Modifier) {
    val uriHandler = LocalUriHandler.current
    // clip comes before background and clickable, so both the fill and the ripple keep the 13dp
    // rounded corners. Any exception thrown by openUri is caught by runCatching and dropped.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(BANNER_ASPECT)
            .clip(RoundedCornerShape(13.dp))
            .background(BannerBg)
            .clickable { runCatching { uriHandler.openUri(BANNER_URL) } }
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Draws in pixels taken from the 34dp canvas. At density 3 the canvas is 102px wide, and
        // the tile corner radius is 0.22 × 102 ≈ 22px.
        Canvas(modifier = Modifier.size(34.dp)) {
            val s = size.width
            // Path points are written in a 512-unit square and multiplied by this scale. At 102px
            // the scale is about 0.199, so x = 375 lands near 75px.
            val scale = s / 512f
            drawRoundRect(
                color = BannerLogoTile,
                cornerRadius = CornerRadius(s * 0.22f, s * 0.22f)
            )
            // Five points joined by straight lines, then closed back to the first point and filled
            // as one shape.
            val path = Path().apply {
                moveTo(375f * scale, 80f * scale)
                lineTo(375f * scale, 200f * scale)
                lineTo(362f * scale, 240f * scale)
                lineTo(185f * scale, 415f * scale)
                lineTo(90f * scale, 415f * scale)
                close()
            }
            drawPath(path, color = BannerLogoMark)
        }
        // Weight 1 makes the text column take all the width left after the logo and its 12dp gap.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.menu_banner_title),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.Bold,
                color = BannerTitle
            )
            Text(
                text = stringResource(R.string.menu_banner_text),
                style = MaterialTheme.typography.bodySmall,
                color = BannerAccent
            )
        }
    }
}

/**
 * Shows the version label and tagline. It counts label taps and calls onUnlockAdmin once the count
 * reaches the threshold.
 */
@Composable
private fun AppInfoFooter(adminUnlocked: Boolean, onUnlockAdmin: () -> Unit) {
    // Held only in composition and never saved, so taps made before leaving the screen are lost
    // and counting starts again at 0.
    var tapCount by remember { mutableIntStateOf(0) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Repeated taps on the version label unlock the admin panel.
        Text(
            text = "Version 1.0.0",
            style = MaterialTheme.typography.labelMedium,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.clickable(enabled = !adminUnlocked) {
                // Once onUnlockAdmin sets adminUnlocked to true, recomposition disables this
                // clickable, so further taps stop counting.
                tapCount++
                if (tapCount >= ADMIN_UNLOCK_TAPS) onUnlockAdmin()
            }
        )
        Text(
            text = "BY STUDENT FOR STUDENTS",
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.padding(top = 3.dp)
        )
    }
}

/**
 * One menu entry: an icon tile, the title, and a trailing chevron. The whole row is one tap
 * target.
 */
@Composable
private fun MenuRow(entry: MenuEntry, onClick: () -> Unit) {
    // The clip is applied before clickable so the ripple stays inside the 10dp corners. Padding
    // comes after clickable, so the padded area also responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(32.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.Center
        ) {
            // Decorative, so contentDescription is null. The row's title text carries the meaning.
            Icon(
                imageVector = entry.icon,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
        // Weight 1 stretches the title across the free space, which keeps the chevron pinned to
        // the row's end.
        Text(
            text = entry.title,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = 14.dp),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold
        )
        // The auto-mirrored chevron flips direction in right-to-left layouts.
        Icon(
            Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(15.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
