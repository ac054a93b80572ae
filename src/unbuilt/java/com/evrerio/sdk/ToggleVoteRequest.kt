/*
 * Flips one request's vote through the client and patches the shared requests list. It records any
 * failure in phase and always removes the id from votingIds.
 */
package com.evrerio.sdk

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException

private suspend fun toggleVoteRequest(
    client: EvreRioClient,
    request: EvreRioFeatureRequest,
    voterId: String,
    customerTierProvider: (() -> EvreRioCustomerTier)?,
    requests: MutableState<List<EvreRioFeatureRequest>>,
    phase: MutableState<RequestLoadPhase>,
    votingIds: MutableState<Set<String>>
) {
    try {
        // Asks for the opposite of the current voted flag; tier is only requested if a provider
        // exists.
        val result =
            client.setVote(request.id, !request.voted, voterId, customerTierProvider?.invoke())
        // Entries are matched on the result's feedbackId, and all others are kept as they are.
        requests.value = requests.value.map { current ->
            if (current.id == result.feedbackId) {
                current.copy(votes = result.votes, voted = result.voted)
            } else {
                current
            }
        }
    } catch (cancelled: CancellationException) {
        // Rethrown so that cancellation is never shown as a failed vote.
        throw cancelled
    } catch (error: Exception) {
        phase.value = RequestLoadPhase.Failed(error.message ?: "Your vote could not be saved.")
    } finally {
        // Runs on success, failure and cancellation alike, so the id never stays marked.
        votingIds.value = votingIds.value - request.id
    }
}
