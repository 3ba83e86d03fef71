/*
 * Pins the rules the schedule code uses, through direct calls where possible. They cover which day
 * a moment counts as, which date is queried, which Monday starts the week, and how a day's lessons
 * are laid out with gaps and remote rooms. They also cover how far a lesson has run, when the
 * widget's rollover alarm fires, and that a guest offline is not shown a cache saved for another
 * group. Only the last test starts the stub host; it points the backend property at an unreachable
 * port and restores it in finally.
 */
package ru.fennelor.mobile.schedule

import android.app.AlarmManager
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.ZoneId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.fennelor.mobile.TestHost
import ru.fennelor.mobile.data.cache.ScheduleCache
import ru.fennelor.mobile.data.model.CurrentGroup
import ru.fennelor.mobile.data.schedule.scheduleFocusDate
import ru.fennelor.mobile.data.schedule.scheduleQueryDate
import ru.fennelor.mobile.data.schedule.scheduleWeekMonday
import ru.fennelor.mobile.data.settings.SettingsStore
import ru.fennelor.mobile.ui.schedule.ScheduleItem
import ru.fennelor.mobile.ui.schedule.ScheduleUiState
import ru.fennelor.mobile.ui.schedule.ScheduleViewModel
import ru.fennelor.mobile.ui.schedule.buildScheduleState
import ru.fennelor.mobile.ui.schedule.computeProgress
import ru.fennelor.mobile.widget.WidgetDayRollover

/** The rules the schedule jobs rest on: dates and weeks, gaps, progress, the widget's switch hour, the guest's cache. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "ru")
class ScheduleRulesTest {

    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun theSwitchHourMovesTheDayAndSundayQueriesTheNextWeek() {
        // 19 December 2026 is a Saturday, as the Mondays asserted below confirm.
        val saturday = LocalDate.of(2026, 12, 19)
        assertEquals(saturday, scheduleFocusDate(saturday.atTime(20, 59)))
        // At 21:00 the focus date moves to the next day; at 20:59 it stays.
        val sunday = scheduleFocusDate(saturday.atTime(21, 0))
        assertEquals(saturday.plusDays(1), sunday)
        // A Sunday focus queries Monday, and its week starts on 21 December, while Saturday still
        // belongs to the week of 14 December.
        assertEquals(saturday.plusDays(2), scheduleQueryDate(sunday))
        assertEquals(LocalDate.of(2026, 12, 21), scheduleWeekMonday(sunday))
        assertEquals(LocalDate.of(2026, 12, 14), scheduleWeekMonday(saturday))
        // With switchHour 18, the move happens at 18:00 instead.
        assertEquals(saturday.plusDays(1), scheduleFocusDate(saturday.atTime(18, 0), switchHour = 18))
    }

    @Test
    fun daysHoldLessonsWithTheGapsBetweenThemAndRemoteRooms() {
        // Monday's lessons are given out of order, number 3 before number 1, and the day must
        // still come out starting with lesson 1.
        val state = buildScheduleState(
            app, CurrentGroup("guest", -1, "ИМИ-Б-ПМИ-23"),
            rasp(listOf(
                lesson(1, "11:40", "13:15", "Пр. Численные методы", number = 3),
                lesson(1, "08:00", "09:35", "Лек. Численные методы", number = 1),
                lesson(2, "09:50", "11:25", "Лек. Базы данных", number = 2, weekType = 2),
                lesson(3, "08:00", "09:35", "Лек. Философия", number = 1, room = "Онлайн https://meet.example/r"),
            )),
            isOffline = true, cachedAtMillis = 42L,
        )
        // All six days from Monday to Saturday are listed, including Thursday and Friday, which
        // have no lessons.
        assertEquals(listOf("Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота"), state.days.map { it.name })
        val monday = state.days[0].items
        assertEquals(3, monday.size)
        assertEquals("Лек. Численные методы", (monday[0] as ScheduleItem.LessonItem).lesson.subject)
        // The missing lesson 2 becomes a gap over its slot, 09:50 to 11:25, which is 95 minutes,
        // shown as 1 ч 35 мин.
        assertEquals(ScheduleItem.GapItem("09:50", "11:25", 2, "1 ч 35 мин"), monday[1])
        assertEquals("Пр. Численные методы", (monday[2] as ScheduleItem.LessonItem).lesson.subject)
        assertEquals(1, state.days[1].items.size)
        val remote = (state.days[2].items.single() as ScheduleItem.LessonItem).lesson
        // The link is taken out of the room text, and the room itself is shown as remote.
        assertEquals(listOf("https://meet.example/r"), remote.roomLinks)
        assertEquals("Дистанционно", remote.room)
        assertEquals("Чётная неделя", state.weekParityLabel)
        assertTrue(state.isOffline)
        // The offline flag and the cache time pass straight into the state.
        assertEquals(42L, state.cachedAtMillis)
    }

    @Test
    fun progressRunsFromStartToEndOnly() {
        assertNull(computeProgress("08:00", "09:40", LocalTime.of(7, 59)))
        // At 08:50 in a 100-minute lesson from 08:00, 50 minutes have passed, so progress is 0.5.
        assertEquals(0.5f, computeProgress("08:00", "09:40", LocalTime.of(8, 50))!!, 0.001f)
        // At the end time the result is null, as before the start; an unparseable start also gives
        // null.
        assertNull(computeProgress("08:00", "09:40", LocalTime.of(9, 40)))
        assertNull(computeProgress("8 утра", "09:40", LocalTime.of(8, 50)))
    }

    @Test
    fun theRolloverAlarmGoesOffAtTheSwitchHourOrAtMidnight() {
        // With switch hour 23, the next rollover is today at 23:00 if it is earlier than that, and
        // otherwise the next midnight.
        SettingsStore(app).widgetSwitchHour = 23
        val now = LocalDateTime.now()
        WidgetDayRollover.scheduleNext(app)
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.single()
        val boundary = if (now.hour < 23) now.toLocalDate().atTime(23, 0) else now.toLocalDate().plusDays(1).atStartOfDay()
        // The alarm is set 20 000 ms after that boundary; single() requires it to be the only
        // alarm.
        assertEquals(boundary.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli() + 20_000L, alarm.triggerAtTime)
    }

    @Test
    fun aGuestIsNotShownAnotherGroupsCacheWhenOffline() {
        TestHost.start()
        SettingsStore(app).setGuestGroupName("ИМИ-Б-ИВТ-24")
        // The cache is saved for a different group from the one the guest has chosen.
        ScheduleCache.save(app, CurrentGroup("guest", -1, "ИМИ-Б-ПМИ-23"), rasp(listOf(lesson(1, "08:00", "09:35", "Лек. Философия"))))
        val backend = System.getProperty("svfu.backend")
        // Port 1 on localhost refuses connections, so the model cannot load. It must reach Error
        // rather than show the other group's cached week.
        System.setProperty("svfu.backend", "http://127.0.0.1:1")
        try {
            val model = ScheduleViewModel(app)
            TestHost.waitUntil { model.state.value is ScheduleUiState.Error }
        } finally {
            // The backend address is restored so later tests reach the stub host.
            System.setProperty("svfu.backend", backend)
        }
    }
}
