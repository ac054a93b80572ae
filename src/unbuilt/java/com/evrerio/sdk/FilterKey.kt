/*
 * Maps a list index to the caller's key for the filter at that index.
 */
package com.evrerio.sdk

internal class FilterKey(
    private val key: (RequestFilter) -> Any,
    private val items: List<RequestFilter>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
