/*
 * A function object that gives a null key for every item.
 */
package com.evrerio.sdk

internal object NoItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
