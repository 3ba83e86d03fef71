package ru.fennelor.mobile.ui.schedule

import ru.fennelor.mobile.data.model.InstituteGroups

/**
 * `key` для пар (институт, группа) в [GuestGroupPickerSheet]: ключ института и группа через `|`.
 */
internal object GroupPairKey : (Pair<InstituteGroups, String>) -> Any {
    override fun invoke(pair: Pair<InstituteGroups, String>): Any {
        val (institute, group) = pair
        // Prefixing the institute key gives the same group under two institutes two distinct keys.
        return institute.key + "|" + group
    }
}
