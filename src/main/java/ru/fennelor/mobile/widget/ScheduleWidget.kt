/*
 * Builds the home-screen schedule widget with Glance. Each render first re-arms the day-boundary
 * and periodic refresh alarms. It then loads the schedule state and the theme settings, turns them
 * into a WidgetColors palette and a corner radius, and hands these ready values to WidgetContent.
 * WidgetContent draws a header with refresh controls that run RefreshScheduleAction, then a body
 * chosen by the WidgetState variant: a group-selection prompt, a load error, or a lesson list
 * drawn row by row by LessonRow.
 */
package ru.fennelor.mobile.widget

import android.content.Context
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.ColorFilter
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.action.actionParametersOf
import androidx.glance.action.actionStartActivity
import androidx.glance.action.clickable
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.action.actionRunCallback
import androidx.glance.appwidget.cornerRadius
import androidx.glance.appwidget.lazy.LazyColumn
import androidx.glance.appwidget.lazy.items
import androidx.glance.appwidget.provideContent
import androidx.glance.background
import androidx.glance.color.ColorProvider
import androidx.glance.layout.Alignment
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.layout.Spacer
import androidx.glance.layout.fillMaxSize
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.size
import androidx.glance.layout.width
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import ru.fennelor.mobile.MainActivity
import ru.fennelor.mobile.R
import ru.fennelor.mobile.data.settings.AccentColor
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.data.settings.ThemeMode
import ru.fennelor.mobile.ui.theme.accentPalette
import ru.fennelor.mobile.ui.theme.SvfuDarkOnSurfaceVariant
import ru.fennelor.mobile.ui.theme.SvfuDarkSurface

/**
 * Виджет домашнего экрана с расписанием на сегодня.
 */
class ScheduleWidget : GlanceAppWidget() {

    /**
     * Alarms are re-armed on every render, so any update, including a manual refresh, moves both
     * alarms to the current settings.
     */
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        val app = context.applicationContext
        // Будильник на ближайшую границу суток.
        WidgetDayRollover.scheduleNext(app)
        // Периодическое обновление раз в заданное в настройках число минут.
        WidgetDayRollover.scheduleRefresh(app)
        // All data and settings are read here, outside provideContent, so the composable tree only
        // receives plain values and does no I/O.
        val state = fetchTodaySchedule(app)
        val settings = SettingsStore(app)
        val colors = widgetColors(settings.themeMode, settings.accentColor)
        val systemRadius = systemWidgetCornerRadius(app)
        provideContent { WidgetContent(app, state, colors, systemRadius) }
    }
}

/**
 * Each ColorProvider is a (day, night) pair. SYSTEM gives different colours so the widget follows
 * the system dark mode, while LIGHT and DARK/OLED put the same colour in both slots to pin one
 * look. OLED shares DARK's surface. For example, with DARK the chip is palette.darkContainer
 * whether the system is in day or night mode.
 */
internal fun widgetColors(mode: ThemeMode, accent: AccentColor): WidgetColors {
  val palette = accentPalette(accent)
  return WidgetColors(
    background = when (mode) {
      ThemeMode.SYSTEM -> ColorProvider(Color.White, SvfuDarkSurface)
      ThemeMode.LIGHT -> ColorProvider(Color.White, Color.White)
      ThemeMode.DARK, ThemeMode.OLED -> ColorProvider(SvfuDarkSurface, SvfuDarkSurface)
    },
    chip = when (mode) {
      ThemeMode.SYSTEM -> ColorProvider(palette.container, palette.darkContainer)
      ThemeMode.LIGHT -> ColorProvider(palette.container, palette.container)
      ThemeMode.DARK, ThemeMode.OLED -> ColorProvider(palette.darkContainer, palette.darkContainer)
    },
    onChip = when (mode) {
      // In night colours the chip text uses the palette's darkPrimary, drawn on darkContainer.
      ThemeMode.SYSTEM -> ColorProvider(palette.onContainer, palette.darkPrimary)
      ThemeMode.LIGHT -> ColorProvider(palette.onContainer, palette.onContainer)
      ThemeMode.DARK, ThemeMode.OLED -> ColorProvider(palette.darkPrimary, palette.darkPrimary)
    },
    text = when (mode) {
      ThemeMode.SYSTEM -> ColorProvider(Color(0xFF16171F), Color(0xFFF2F3F8))
      ThemeMode.LIGHT -> ColorProvider(Color(0xFF16171F), Color(0xFF16171F))
      ThemeMode.DARK, ThemeMode.OLED -> ColorProvider(Color(0xFFF2F3F8), Color(0xFFF2F3F8))
    },
    muted = when (mode) {
      ThemeMode.SYSTEM -> ColorProvider(Color(0xFF73768A), SvfuDarkOnSurfaceVariant)
      ThemeMode.LIGHT -> ColorProvider(Color(0xFF73768A), Color(0xFF73768A))
      ThemeMode.DARK, ThemeMode.OLED -> ColorProvider(SvfuDarkOnSurfaceVariant, SvfuDarkOnSurfaceVariant)
    }
  )
}

// System launcher widget corner radius (API 31+), falls back to 20dp if the resource can't be read.
internal fun systemWidgetCornerRadius(context: Context): Dp? {
  // Below Android 12 this returns null, and WidgetContent then applies no corner rounding at all.
  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
    return null
  }
  // getDimension returns pixels, so dividing by density gives dp: 48px at density 2.0 becomes
  // 24.dp.
  return try {
    val resources = context.resources
    (resources.getDimension(android.R.dimen.system_app_widget_background_radius) /
      resources.displayMetrics.density).dp
  } catch (e: Exception) {
    20.dp
  }
}

@Composable
private fun WidgetContent(
  context: Context,
  state: WidgetState,
  colors: WidgetColors,
  cornerRadius: Dp?
) {
  // With a null radius the plain GlanceModifier makes the later then() a no-op.
  val cornerModifier = if (cornerRadius != null) GlanceModifier.cornerRadius(cornerRadius) else GlanceModifier
  // Opens MainActivity with no extra parameters.
  val openApp = actionStartActivity(MainActivity::class.java, actionParametersOf())

  // Tapping anywhere outside the refresh icon and its word opens MainActivity. Their own
  // clickables run the refresh callback instead.
  Box(
    modifier = GlanceModifier
      .fillMaxSize()
      .background(colors.background)
      .then(cornerModifier)
      .clickable(openApp)
      .padding(18.dp)
  ) {
    Box(modifier = GlanceModifier.fillMaxSize()) {
      Column(modifier = GlanceModifier.fillMaxSize()) {
        Row(
          modifier = GlanceModifier.fillMaxWidth(),
          verticalAlignment = Alignment.CenterVertically
        ) {
          // The title takes defaultWeight, so it fills the free width and pushes the refresh icon
          // and its word to the right edge.
          val title = context.getString(R.string.tab_schedule)
          Text(
            text = title,
            modifier = GlanceModifier.defaultWeight(),
            style = TextStyle(
              fontWeight = FontWeight.Bold,
              fontSize = 22.sp,
              color = colors.text
            )
          )
          // The 36dp clickable box with an 18dp radius is a circle. Because padding comes after
          // clickable, the icon draws at 24dp while the whole 36dp area still accepts taps.
          Image(
            provider = ImageProvider(R.drawable.ic_widget_refresh),
            contentDescription = context.getString(R.string.widget_refresh),
            modifier = GlanceModifier
              .size(36.dp)
              .cornerRadius(18.dp)
              .clickable(actionRunCallback<RefreshScheduleAction>())
              .padding(6.dp),
            colorFilter = ColorFilter.tint(colors.muted)
          )
          // This runs the same callback as the icon, so tapping either one refreshes the widget.
          Text(
            text = context.getString(R.string.widget_refresh),
            modifier = GlanceModifier.clickable(actionRunCallback<RefreshScheduleAction>()),
            style = TextStyle(fontSize = 14.sp, color = colors.muted)
          )
        }

        // The body below the header is picked by the state variant, and each branch draws only its
        // own texts.
        when (state) {
          is WidgetState.NeedsGroupSelection -> {
            // The two message branches add 12dp of space under the header. The Loaded branch goes
            // straight to its caption line instead.
            Spacer(GlanceModifier.height(12.dp))
            Text(
              text = context.getString(R.string.widget_needs_group_title),
              style = TextStyle(
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                color = colors.text
              )
            )
            Spacer(GlanceModifier.height(4.dp))
            Text(
              text = context.getString(R.string.widget_needs_group_subtitle),
              style = TextStyle(
                fontSize = 15.sp,
                color = colors.muted
              )
            )
          }
          is WidgetState.Error -> {
            Spacer(GlanceModifier.height(12.dp))
            Text(
              text = context.getString(R.string.widget_schedule_load_failed),
              style = TextStyle(
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                color = colors.text
              )
            )
            Spacer(GlanceModifier.height(4.dp))
            // The error's message text is shown as it is, under the generic load-failed title.
            Text(
              text = state.message,
              style = TextStyle(
                fontSize = 15.sp,
                color = colors.muted
              )
            )
          }
          is WidgetState.Loaded -> {
            // Caption line: group name and date label, joined by a middle dot.
            Text(
              text = "${state.groupName} · ${state.dateLabel}",
              style = TextStyle(fontSize = 15.sp, color = colors.muted)
            )
            // The offline note only appears when the state marks the data as cached.
            if (state.isOffline) {
              Text(
                text = context.getString(R.string.widget_offline_cached_data),
                style = TextStyle(fontSize = 12.sp, color = colors.muted)
              )
            }
            Spacer(GlanceModifier.height(16.dp))

            // An empty lesson list shows a single bold message instead of the list.
            if (state.lessons.isEmpty()) {
              // isTomorrow picks the wording, so the message matches the day the state describes.
              val emptyRes = if (state.isTomorrow) R.string.widget_no_lessons_tomorrow else R.string.widget_no_lessons_today
              Text(
                text = context.getString(emptyRes),
                style = TextStyle(
                  fontSize = 17.sp,
                  fontWeight = FontWeight.Bold,
                  color = colors.text
                )
              )
            } else {
              // LazyColumn lets the lessons scroll when they don't fit the widget's height.
              LazyColumn(modifier = GlanceModifier.fillMaxWidth()) {
                items(state.lessons) { lesson ->
                  LessonRow(lesson = lesson, colors = colors)
                }
              }
            }
          }
        }
      }
    }
  }
}

/**
 * A single lesson row: a rounded time chip in the accent colours, then a column with the subject
 * and a detail line.
 */
@Composable
internal fun LessonRow(lesson: WidgetLesson, colors: WidgetColors) {
  Row(
    modifier = GlanceModifier
      .fillMaxWidth()
      .padding(vertical = 10.dp),
    verticalAlignment = Alignment.CenterVertically
  ) {
    // Background comes before cornerRadius and padding, so the chip colour fills the rounded box
    // behind the padded time text.
    Box(
      modifier = GlanceModifier
        .background(colors.chip)
        .cornerRadius(10.dp)
        .padding(horizontal = 10.dp, vertical = 6.dp)
    ) {
      Text(
        text = lesson.time,
        style = TextStyle(
          fontWeight = FontWeight.Bold,
          fontSize = 15.sp,
          color = colors.onChip
        )
      )
    }
    Spacer(GlanceModifier.width(12.dp))
    Column {
      Text(
        text = lesson.subject,
        style = TextStyle(
          fontWeight = FontWeight.Medium,
          fontSize = 17.sp,
          color = colors.text
        )
      )
      // If type is null, only the room is shown. Otherwise both are joined, for example type "Lab"
      // and room "A-101" become "Lab · A-101".
      val detail = if (lesson.type != null) {
        "${lesson.type} · ${lesson.room}"
      } else {
        lesson.room
      }
      Text(
        text = detail,
        style = TextStyle(fontSize = 14.sp, color = colors.muted)
      )
    }
  }
}
