package com.evrerio.sdk

internal class FilterContentType(
    private val contentType: (com.evrerio.sdk.RequestFilter) -> Any?,
    private val items: List<com.evrerio.sdk.RequestFilter>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
