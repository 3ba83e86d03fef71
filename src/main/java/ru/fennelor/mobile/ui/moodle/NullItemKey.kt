/*
 * Key function that ignores the item and always returns null.
 */
package ru.fennelor.mobile.ui.moodle

internal object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
