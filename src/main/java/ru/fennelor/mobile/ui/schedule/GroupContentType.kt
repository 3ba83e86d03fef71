package ru.fennelor.mobile.ui.schedule

/**
 * `contentType` для `items(...)` в [GuestGroupPickerSheet] по индексу.
 */
internal class GroupContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<String>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, so items must be the list whose size was given as count.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
