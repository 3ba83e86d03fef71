package ru.fennelor.mobile.ui.schedule

/**
 * `contentType` по умолчанию для чипов курса в [GuestGroupPickerSheet]: у всех чипов один тип (`null`).
 */
internal object CourseNullContentType : (Any) -> Nothing? {
    /**
     * Returning null for every course puts all course chips in one content type.
     */
    override fun invoke(value: Any): Nothing? = null
}
