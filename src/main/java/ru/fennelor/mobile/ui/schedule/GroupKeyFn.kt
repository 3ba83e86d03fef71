package ru.fennelor.mobile.ui.schedule

/**
 * `key` для `items(...)` в [GuestGroupPickerSheet] по индексу: `(index) -> key(items[index])`.
 */
internal class GroupKeyFn(
    private val key: (String) -> Any,
    private val items: List<String>,
) : (Int) -> Any {
    /**
     * The index must lie within items, so items must be the list whose size was given as count.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
