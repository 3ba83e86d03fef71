package ru.fennelor.mobile.ui.schedule

/**
 * `contentType` по умолчанию для строк групп в [GuestGroupPickerSheet]: у всех строк один тип (`null`).
 */
internal object GroupNullContentType : (Any) -> Nothing? {
    /**
     * Returning null for every group puts all rows in one content type.
     */
    override fun invoke(value: Any): Nothing? = null
}
