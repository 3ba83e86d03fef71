/*
 * Fills a lazy list with one card per institute, followed by a trailing spacer. Tapping a card
 * stores that institute in the shared selection and empties the shared search text.
 */
package ru.fennelor.mobile.ui.schedule

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.fennelor.mobile.data.model.InstituteGroups

private class GuestGroupInstituteListContent(
    private val all: List<InstituteGroups>,
    private val selected: MutableState<InstituteGroups?>,
    private val query: MutableState<String>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyListScope: LazyListScope) {
        // Each item is keyed by its institute's key, so a card keeps its identity when the list
        // changes. The lazy list requires these keys to be unique.
        lazyListScope.items(all, key = { it.key }) { institute ->
            InstituteCard(
                inst = institute,
                onClick = {
                    selected.value = institute
                    query.value = ""
                },
            )
        }
        // Adds 32 dp of blank space after the last card.
        lazyListScope.item {
            Spacer(Modifier.height(32.dp))
        }
    }
}
