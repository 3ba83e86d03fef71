/*
 * Keeps one schedule snapshot as a Gson JSON string under a single key in private shared
 * preferences. Each save overwrites the previous snapshot, stamps it with the current time, then
 * reschedules lesson reminders and starts a push subscription sync.
 */
package ru.fennelor.mobile.data.cache

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import ru.fennelor.mobile.data.model.CurrentGroup
import ru.fennelor.mobile.data.model.RaspData
import ru.fennelor.mobile.push.LessonReminders
import ru.fennelor.mobile.push.PushSubscriptionSync

object ScheduleCache {

    private const val PREFS_NAME = "schedule_cache"
    private const val KEY_DATA = "cached_schedule"
    private val gson = Gson()

    fun save(context: Context, group: CurrentGroup, rasp: RaspData) {
        val cached = CachedSchedule(
            group = group,
            rasp = rasp,
            cachedAt = System.currentTimeMillis()
        )
        // commit(), а не apply(): запись выполняется синхронно.
        prefs(context).edit().putString(KEY_DATA, gson.toJson(cached)).commit()
        // The write has already finished here, so anything these calls load from this cache sees
        // the new snapshot.
        LessonReminders.reschedule(context)
        PushSubscriptionSync.syncAsync(context)
    }

    fun load(context: Context): CachedSchedule? {
        // Returns null when nothing is stored, and also when Gson cannot parse the stored JSON.
        val json = prefs(context).getString(KEY_DATA, null) ?: return null
        return try {
            gson.fromJson(json, CachedSchedule::class.java)
        } catch (_: Exception) {
            null
        }
    }

    /** Сброс расписания. */
    fun clear(context: Context) {
        // Unlike save, this writes asynchronously and neither reschedules reminders nor syncs.
        prefs(context).edit().remove(KEY_DATA).apply()
    }

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
