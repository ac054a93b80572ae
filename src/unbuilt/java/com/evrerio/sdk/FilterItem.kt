/*
 * Renders one filter chip per lazy-list index. The chip is marked selected when its filter equals
 * the shared selected filter, and a click goes through a remembered action that holds that state.
 */
package com.evrerio.sdk

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class FilterItem(
    private val items: List<RequestFilter>,
    private val selectedFilterState: MutableState<RequestFilter>,
    private val visibleRequests: List<EvreRioFeatureRequest>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val filter = items[index]
        // This uses equals, so an equal but distinct filter instance also shows as selected.
        val isSelected = selectedFilterState.value == filter
        val selectFilterAction = remember(selectedFilterState, filter) { SelectFilterAction(filter, selectedFilterState) }
        FilterChip(
            selected = isSelected,
            onClick = selectFilterAction,
            label = FilterChipLabel(filter, visibleRequests),
        )
    }
}
