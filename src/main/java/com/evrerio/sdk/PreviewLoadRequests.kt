/*
 * Returns the preview requests unchanged; query is never read.
 */
package com.evrerio.sdk

private suspend fun previewLoadRequests(
    previewRequests: List<EvreRioFeatureRequest>,
    query: String
): List<EvreRioFeatureRequest> {
    return previewRequests
}
