/*
 * Adapts a per-item content-type function to take a list index, reading items[index].
 */
package ru.fennelor.mobile.ui.moodle

internal class IndexedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
