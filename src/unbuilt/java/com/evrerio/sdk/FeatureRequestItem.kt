/*
 * Renders the feature request at a lazy-list index as a row followed by a divider. The voting flag
 * comes from the shared id set, and the open action writes into the shared selected-id state.
 */
package com.evrerio.sdk

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class FeatureRequestItem(
    private val items: List<EvreRioFeatureRequest>,
    private val toggleVote: (EvreRioFeatureRequest) -> Unit,
    private val selectedRequestIdState: MutableState<String?>,
    private val votingIdsState: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val request = items[index]
        val isVoting = request.id in votingIdsState.value
        // Remembered per callback and request, so a new action is built only when one of them
        // changes.
        val voteRequest = remember(toggleVote, request) { ToggleVoteAction(toggleVote, request) }
        val openRequest = remember(selectedRequestIdState, request) { SelectRequestAction(request, selectedRequestIdState) }
        FeatureRequestRow(
            request = request,
            isVoting = isVoting,
            onVote = voteRequest,
            onOpen = openRequest,
        )
        HorizontalDivider()
    }
}
