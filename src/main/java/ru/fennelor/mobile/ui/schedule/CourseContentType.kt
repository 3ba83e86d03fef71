package ru.fennelor.mobile.ui.schedule

/**
 * `contentType` чипов курса в [GuestGroupPickerSheet] по индексу: `(index) -> contentType(items[index])`.
 */
internal class CourseContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    /**
     * The index must lie within items, so items must be the list whose size was given as count.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
