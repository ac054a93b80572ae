/*
 * Turns a per-filter content-type function into a lookup by list index.
 */
package com.evrerio.sdk

internal class FilterContentType(
    private val contentType: (RequestFilter) -> Any?,
    private val items: List<RequestFilter>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
