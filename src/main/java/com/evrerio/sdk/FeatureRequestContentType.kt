package com.evrerio.sdk

internal class FeatureRequestContentType(
    private val contentType: (com.evrerio.sdk.EvreRioFeatureRequest) -> Any?,
    private val items: List<com.evrerio.sdk.EvreRioFeatureRequest>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
