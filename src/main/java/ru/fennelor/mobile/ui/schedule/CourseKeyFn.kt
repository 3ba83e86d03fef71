package ru.fennelor.mobile.ui.schedule

/**
 * `key` чипов курса в [GuestGroupPickerSheet] по индексу: `(index) -> key(items[index])`.
 */
internal class CourseKeyFn(
    private val key: (Any) -> Any,
    private val items: List<Int>,
) : (Int) -> Any {
    /**
     * The index must lie within items, so items must be the list whose size was given as count.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
