/*
 * Adapts a per-item key function to take a list index, reading items[index].
 */
package ru.fennelor.mobile.ui.moodle

internal class IndexedItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
