/*
 * Builds a static, scrolling About screen in Compose. It shows an icon header with the build
 * version, text sections taken from string resources, a clickable bot line, a table of institutes
 * with their schedule sources, and footer link buttons. AboutScreen lays these out top to bottom
 * and hands repeated styling to SectionTitle, BulletText and InstituteSourceTable, all private to
 * this file. Link targets are file-level constants opened through LocalUriHandler, and the table
 * rows come from INSTITUTES, so adding an entry there adds a row. The only state is the remembered
 * scroll position, and leaving the screen is reported through onBack alone.
 */
package ru.fennelor.mobile.ui.about

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.fennelor.mobile.BuildConfig
import ru.fennelor.mobile.R
import ru.fennelor.mobile.ui.common.FlatHeader

/**
 * Link targets used by the footer buttons and the bot line below; each one is passed unchanged to
 * the platform URI handler.
 */
private const val SVFU_SITE_URL = "https://www.s-vfu.ru"
private const val TERMS_URL = "https://app.example/terms"
private const val PRIVACY_POLICY_URL =
    "https://www.s-vfu.ru/upload/iblock/f2d/f2d2b7e669eeeb60de1c59b36970b391.pdf"
private const val PARALAR_BOT_URL = "https://t.me/paralar_bot"

// Список институтов и актуального источника расписания каждого из них
// (ЭИОС, сайт вуза или Яндекс.Документы) — для таблицы на экране "О приложении".
private val INSTITUTES = listOf(
    Institute("Автодорожный факультет", "АДФ", "s-vfu.ru"),
    Institute("Геологоразведочный факультет", "ГРФ", "s-vfu.ru"),
    Institute("Горный институт", "ГИ", "s-vfu.ru"),
    Institute("Инженерно-технический институт", "ИТИ", "s-vfu.ru"),
    Institute("Институт естественных наук", "ИЕН", "s-vfu.ru"),
    Institute("Институт зарубежной филологии и регионоведения", "ИЗФиР"), // ЭИОС
    Institute("Институт математики и информатики", "ИМИ", "s-vfu.ru"),
    Institute("Институт психологии", "ИП"), // ЭИОС
    Institute("Институт физической культуры и спорта", "ИФКИС", "s-vfu.ru"),
    Institute("Институт языков и культуры народов Северо-Востока РФ", "ИЯКН СВ РФ", "s-vfu.ru"),
    Institute("Исторический факультет", "ИФ", "s-vfu.ru"),
    Institute("Колледж инфраструктурных технологий СВФУ", "КИТ", "Яндекс.Документы"),
    Institute("Медицинский институт", "МИ"), // нет источника — ЭИОС
    Institute("Педагогический институт", "ПИ"), // нет источника — ЭИОС
    Institute("Политехнический институт (филиал) в г. Мирном", "МПТИ"), // нет источника — ЭИОС
    Institute("Технический институт (филиал) в г. Нерюнгри", "НТИ"), // нет источника — ЭИОС
    Institute("Физико-технический институт", "ФТИ", "s-vfu.ru"),
    Institute("Филологический факультет", "ФЛФ", "Яндекс.Документы"),
    Institute("Финансово-экономический институт", "ФЭИ", "s-vfu.ru"),
    Institute("Чукотский филиал в г. Анадырь", "ЧФ"), // нет источника — ЭИОС
    Institute("Юридический колледж", "ЮК", "Яндекс.Документы"),
    Institute("Юридический факультет", "ЮФ", "s-vfu.ru")
)

/**
 * Takes no data apart from the back callback; every text comes from resources or constants, so the
 * screen looks the same on every composition.
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    // Read once here so that each click lambda below shares the same handler.
    val uriHandler = LocalUriHandler.current

    // Modifier order matters here: background and verticalScroll come before the 24dp horizontal
    // padding. The background therefore fills the viewport, the scroll area spans the full width,
    // and the padding only insets the scrolled content.
    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This is the only place onBack is used, so back navigation depends on FlatHeader
            // calling it.
            FlatHeader(stringResource(R.string.menu_item_about), onBack)
            Spacer(modifier = Modifier.height(16.dp))

            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(56.dp)
                        .background(MaterialTheme.colorScheme.primary, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // A null contentDescription marks the icon as decorative for accessibility
                    // services. At 36dp inside the 56dp circle, it leaves a 10dp coloured ring on
                    // each side.
                    Image(
                        painter = painterResource(id = R.drawable.ic_launcher_foreground),
                        contentDescription = null,
                        modifier = Modifier.size(36.dp)
                    )
                }
                Spacer(modifier = Modifier.width(14.dp))
                Column {
                    Text(
                        text = "NEFU HUB",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge
                    )
                    // Passes VERSION_NAME from the generated build config as the format argument
                    // of the string resource, so the shown version always matches the installed
                    // build.
                    Text(
                        stringResource(R.string.update_current_version, BuildConfig.VERSION_NAME),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            Spacer(modifier = Modifier.height(24.dp))

            // Every section follows the same pattern: a SectionTitle, a bodyMedium paragraph, then
            // a spacer of 20dp before the next section.
            SectionTitle(stringResource(R.string.about_section_what_is_this))
            Text(
                text = stringResource(R.string.about_body_what_is_this),
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(20.dp))

            SectionTitle(stringResource(R.string.about_section_services_used))
            Text(
                text = stringResource(R.string.about_body_services_intro),
                style = MaterialTheme.typography.bodyMedium
            )
            // The bullets sit between two 10dp spacers; BulletText adds its own 8dp bottom padding
            // to each item.
            Spacer(modifier = Modifier.height(10.dp))
            BulletText(stringResource(R.string.about_bullet_eios))
            BulletText(stringResource(R.string.about_bullet_sdo))
            Spacer(modifier = Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.about_body_services_outro),
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(20.dp))

            SectionTitle(stringResource(R.string.about_section_data_security))
            Text(
                text = stringResource(R.string.about_body_data_security),
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(20.dp))

            SectionTitle(stringResource(R.string.about_section_schedule_source))
            Text(
                text = stringResource(R.string.about_body_schedule_source),
                style = MaterialTheme.typography.bodyMedium
            )

            Spacer(modifier = Modifier.height(12.dp))

            // A plain Text with clickable is used instead of a button, so it keeps paragraph
            // alignment and has no button padding. Primary colour and semi-bold weight are the
            // only visual hint that it is a link.
            Text(
                text = stringResource(R.string.about_paralar_bot),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.clickable { uriHandler.openUri(PARALAR_BOT_URL) }
            )

            Spacer(modifier = Modifier.height(12.dp))

            // The table draws its own header and dividers and needs no arguments, because it reads
            // INSTITUTES directly.
            InstituteSourceTable()

            Spacer(modifier = Modifier.height(24.dp))
            HorizontalDivider()
            Spacer(modifier = Modifier.height(8.dp))

            // The footer buttons each open one constant link through the same handler; their order
            // on screen follows their order here.
            TextButton(onClick = { uriHandler.openUri(TERMS_URL) }) {
                Text(stringResource(R.string.about_link_terms))
            }
            TextButton(onClick = { uriHandler.openUri(PRIVACY_POLICY_URL) }) {
                Text(stringResource(R.string.about_link_privacy_policy))
            }
            TextButton(onClick = { uriHandler.openUri(SVFU_SITE_URL) }) {
                Text(stringResource(R.string.about_link_svfu_site))
            }

            Spacer(modifier = Modifier.height(8.dp))
        }
    }
}

/**
 * Primary-coloured bold heading with 8dp below it, so the paragraph that follows needs no spacer
 * of its own.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        color = MaterialTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleSmall,
        modifier = Modifier.padding(bottom = 8.dp)
    )
}

@Composable
private fun BulletText(text: String) {
    // Top alignment keeps the bullet level with the first line when the text wraps. Because the
    // bullet is a separate Text, wrapped lines indent under the text rather than under the bullet.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 8.dp),
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = "•  ",
            color = MaterialTheme.colorScheme.primary,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(text = text, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Each Row measures itself independently. The weighted first column takes whatever width the
 * second column's own text leaves, so the source column is right-aligned per row rather than
 * sharing one fixed width.
 */
@Composable
private fun InstituteSourceTable() {
    Column(modifier = Modifier.fillMaxWidth()) {
        // The header uses the same weight layout as the data rows, so its two labels line up with
        // the columns below.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 6.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.about_table_header_institute),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium,
                modifier = Modifier.weight(1f)
            )
            Text(
                text = stringResource(R.string.about_table_header_source),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.labelMedium
            )
        }
        // The divider under the header uses the default colour, while row dividers use
        // outlineVariant, which keeps the header visually separate.
        HorizontalDivider()
        // Only abbr and source are read from each entry. The full institute name is not rendered
        // in this table.
        INSTITUTES.forEach { institute ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 8dp end padding keeps a gap when a long abbreviation such as ИЯКН СВ РФ
                // meets the source text.
                Text(
                    text = institute.abbr,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = 8.dp)
                )
                // A non-null source is shown in bold primary colour, for example s-vfu.ru or
                // Яндекс.Документы. A null source falls back to the label ЭИОС in muted normal
                // weight, so the fallback reads as a default rather than a link.
                Text(
                    text = institute.source ?: "ЭИОС",
                    color = if (institute.source != null)
                        MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = if (institute.source != null) FontWeight.Bold else FontWeight.Normal,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Drawn after every row, including the last one, so the table ends with a line before
            // the 24dp spacer.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}
