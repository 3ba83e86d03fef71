package ru.fennelor.mobile.ui.common

import android.content.Context
import android.content.res.Configuration
import java.util.Locale
import ru.fennelor.mobile.data.settings.SettingsStore

fun appLanguage(context: Context): String = SettingsStore(context).language

/**
 * Контекст, локализованный под сохранённый язык приложения.
 * Заодно выставляет этот язык локалью по умолчанию.
 */
fun Context.withAppLanguage(): Context {
    val lang = appLanguage(this)
    val locale = Locale(lang)
    // This changes the process-wide default, which currentAppLocale then reports.
    Locale.setDefault(locale)
    // Copy the configuration so this context's own resources keep their locale.
    val config = Configuration(resources.configuration)
    config.setLocale(locale)
    return createConfigurationContext(config)
}

/**
 * Текущая локаль по умолчанию (её выставляет [withAppLanguage]).
 */
fun currentAppLocale(): Locale = Locale.getDefault()
