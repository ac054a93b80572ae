/*
 * Turns a per-request content-type function into a lookup by list index.
 */
package com.evrerio.sdk

internal class FeatureRequestContentType(
    private val contentType: (EvreRioFeatureRequest) -> Any?,
    private val items: List<EvreRioFeatureRequest>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
