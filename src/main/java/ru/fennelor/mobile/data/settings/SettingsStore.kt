package ru.fennelor.mobile.data.settings

import android.content.Context
import android.content.SharedPreferences
import ru.fennelor.mobile.data.schedule.EVENING_SWITCH_HOUR
import java.util.UUID

/**
 * Настройки приложения, хранящиеся в SharedPreferences между запусками.
 */
class SettingsStore(context: Context) {

    /** Приватный файл настроек приложения. */
    private val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Использовать ли запасной канал через прокси.
     * По умолчанию включено.
     */
    var isProxyFallbackEnabled: Boolean
        get() = prefs.getBoolean(KEY_PROXY_FALLBACK, true)
        set(value) = prefs.edit().putBoolean(KEY_PROXY_FALLBACK, value).apply()

    /**
     * Показывать ли push-уведомления.
     * По умолчанию включено.
     */
    @get:JvmName("arePushNotificationsEnabled")
    var pushNotificationsEnabled: Boolean
        get() = prefs.getBoolean(KEY_PUSH_NOTIFICATIONS, true)
        set(value) = prefs.edit().putBoolean(KEY_PUSH_NOTIFICATIONS, value).apply()

    /**
     * Режим оформления. Значение хранится как имя enum;
     * неизвестное значение даёт SYSTEM.
     */
    var themeMode: ThemeMode
        get() {
            // A stored mode name always wins, so once themeMode has been set, the legacy
            // dark-theme flag is never read again. It is not removed here either.
            val stored = prefs.getString(KEY_THEME_MODE, null)
            if (stored != null) {
                // If the stored name matches no current constant, this falls back to SYSTEM
                // instead of throwing the way valueOf would.
                return ThemeMode.values().firstOrNull { it.name == stored } ?: ThemeMode.SYSTEM
            }
            // Миграция со старого бинарного флага «темная тема».
            return when {
                // This check is needed because getBoolean defaults to false, which would turn
                // users who never set the old flag into LIGHT instead of SYSTEM.
                !prefs.contains(KEY_DARK_THEME) -> ThemeMode.SYSTEM
                prefs.getBoolean(KEY_DARK_THEME, false) -> ThemeMode.DARK
                else -> ThemeMode.LIGHT
            }
        }
        set(value) = prefs.edit().putString(KEY_THEME_MODE, value.name).apply()

    /** Цвет акцента. По умолчанию синий. */
    var accentColor: AccentColor
        get() {
            val stored = prefs.getString(KEY_ACCENT_COLOR, null)
            // A missing key gives null here, which matches no name, so the result falls through to
            // BLUE.
            return AccentColor.values().firstOrNull { it.name == stored } ?: AccentColor.BLUE
        }
        set(value) = prefs.edit().putString(KEY_ACCENT_COLOR, value.name).apply()

    /**
     * Напоминания перед началом пар.
     * По умолчанию выключено.
     */
    @get:JvmName("areLessonRemindersEnabled")
    var lessonRemindersEnabled: Boolean
        get() = prefs.getBoolean(KEY_LESSON_REMINDERS, false)
        set(value) = prefs.edit().putBoolean(KEY_LESSON_REMINDERS, value).apply()

    /** За сколько минут до пары показывать напоминание. Одно из [LESSON_REMINDER_OPTIONS]. */
    var lessonReminderMinutes: Int
        get() = prefs.getInt(KEY_LESSON_REMINDER_MINUTES, DEFAULT_LESSON_REMINDER_MINUTES)
            .takeIf { it in LESSON_REMINDER_OPTIONS } ?: DEFAULT_LESSON_REMINDER_MINUTES
        set(value) = prefs.edit().putInt(KEY_LESSON_REMINDER_MINUTES, value).apply()

    /** Интервал обновления онлайн-виджета. Одно из [WIDGET_REFRESH_OPTIONS]. */
    var widgetRefreshMinutes: Int
        get() = prefs.getInt(KEY_WIDGET_REFRESH_MINUTES, DEFAULT_WIDGET_REFRESH_MINUTES)
            .takeIf { it in WIDGET_REFRESH_OPTIONS } ?: DEFAULT_WIDGET_REFRESH_MINUTES
        set(value) = prefs.edit().putInt(KEY_WIDGET_REFRESH_MINUTES, value).apply()

    /**
     * Часовой порог «вечернего переключения» для виджета: с этого часа
     * показывается расписание следующего дня. Одно из [WIDGET_SWITCH_HOUR_OPTIONS].
     */
    var widgetSwitchHour: Int
        get() = prefs.getInt(KEY_WIDGET_SWITCH_HOUR, EVENING_SWITCH_HOUR)
            .takeIf { it in WIDGET_SWITCH_HOUR_OPTIONS } ?: EVENING_SWITCH_HOUR
        set(value) = prefs.edit().putInt(KEY_WIDGET_SWITCH_HOUR, value).apply()

    /**
     * Уведомлять ли об изменениях в расписании.
     * По умолчанию включено.
     */
    @get:JvmName("areScheduleChangeNotificationsEnabled")
    var scheduleChangeNotificationsEnabled: Boolean
        get() = prefs.getBoolean(KEY_SCHEDULE_CHANGES, true)
        set(value) = prefs.edit().putBoolean(KEY_SCHEDULE_CHANGES, value).apply()

    /** Открыта ли скрытая админ-панель. По умолчанию закрыта. */
    var isAdminPanelUnlocked: Boolean
        get() = prefs.getBoolean(KEY_ADMIN_UNLOCKED, false)
        set(value) = prefs.edit().putBoolean(KEY_ADMIN_UNLOCKED, value).apply()

    /**
     * Стабильный локальный id установки (UUID v4): создаётся один раз
     * и хранится в настройках.
     */
    @Synchronized
    fun getOrCreateInstallId(): String {
        // The lock is this instance, so the check and the write are serialized only among callers
        // of the same SettingsStore object.
        val existing = prefs.getString(KEY_INSTALL_ID, null)
        if (existing != null) return existing
        val generated = UUID.randomUUID().toString()
        // apply() updates the in-memory values before the disk write finishes, so a later call in
        // this process reads this id back.
        prefs.edit().putString(KEY_INSTALL_ID, generated).apply()
        return generated
    }

    /** Открыт ли OLED-режим. */
    var isOledUnlocked: Boolean
        get() = prefs.getBoolean(KEY_OLED_UNLOCKED, false)
        set(value) = prefs.edit().putBoolean(KEY_OLED_UNLOCKED, value).apply()

    /** Язык интерфейса, по умолчанию "ru". */
    var language: String
        get() = prefs.getString(KEY_LANGUAGE, "ru") ?: "ru"
        set(value) = prefs.edit().putString(KEY_LANGUAGE, value).apply()

    /**
     * Время (epoch ms) последней отметки посещаемости через виджет.
     * Ноль — ещё ни разу не отмечались через виджет.
     */
    var widgetCheckinAt: Long
        get() = prefs.getLong(KEY_WIDGET_CHECKIN_AT, 0L)
        set(value) = prefs.edit().putLong(KEY_WIDGET_CHECKIN_AT, value).apply()

    // ── Режим гостя ──────────────────────────────────────────────────────────

    /** Сохранённое имя группы гостя или null, если ещё не выбрано. */
    val guestGroupName: String? get() = prefs.getString(KEY_GUEST_GROUP, null)

    /**
     * guestGroupName is read-only, so this class can set the group but never clear it.
     */
    fun setGuestGroupName(name: String) = prefs.edit().putString(KEY_GUEST_GROUP, name).apply()
    /** Выбирал ли пользователь режим гостя. */
    @get:JvmName("hasChosenGuestMode")
    val hasChosenGuestMode: Boolean get() = prefs.getBoolean(KEY_GUEST_MODE_CHOSEN, false)

    /**
     * This flag is one-way, and nothing in this class resets it to false.
     */
    fun setGuestModeChosen() = prefs.edit().putBoolean(KEY_GUEST_MODE_CHOSEN, true).apply()

    /**
     * These key strings are what is stored on disk. Renaming one makes that setting fall back to
     * its default for existing installs.
     */
    companion object {
        // Имя приватного файла настроек.
        private const val PREFS_NAME = "app_settings"
        // Ключи настроек.
        private const val KEY_PROXY_FALLBACK = "proxy_fallback_enabled"
        private const val KEY_PUSH_NOTIFICATIONS = "push_notifications_enabled"
        // No setter writes this key. The themeMode getter reads it only as a migration source.
        private const val KEY_DARK_THEME = "dark_theme_enabled"
        private const val KEY_THEME_MODE = "theme_mode"
        private const val KEY_ACCENT_COLOR = "accent_color"
        private const val KEY_LESSON_REMINDERS = "lesson_reminders_enabled"
        private const val KEY_LESSON_REMINDER_MINUTES = "lesson_reminder_minutes"
        private const val KEY_WIDGET_REFRESH_MINUTES = "widget_refresh_minutes"
        private const val KEY_WIDGET_SWITCH_HOUR = "widget_switch_hour"
        private const val KEY_SCHEDULE_CHANGES = "schedule_change_notifications"
        private const val KEY_ADMIN_UNLOCKED = "admin_panel_unlocked"
        private const val KEY_OLED_UNLOCKED = "oled_unlocked"
        private const val KEY_LANGUAGE = "language"
        private const val KEY_WIDGET_CHECKIN_AT = "widget_checkin_at"
        private const val KEY_GUEST_GROUP = "guest_group_name"
        private const val KEY_GUEST_MODE_CHOSEN = "guest_mode_chosen"
        private const val KEY_INSTALL_ID = "install_id"
    }
}
