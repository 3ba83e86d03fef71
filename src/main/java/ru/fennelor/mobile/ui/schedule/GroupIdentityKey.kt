package ru.fennelor.mobile.ui.schedule

/**
 * `key` для строк групп в [GuestGroupPickerSheet]: сама строка группы.
 */
internal object GroupIdentityKey : (String) -> Any {
    /**
     * The group string itself is the key, so every group in one list must be unique.
     */
    override fun invoke(group: String): Any = group
}
