/*
 * Reads and appends adapter items; appending builds a new list and then notifies only the new tail
 * range.
 */
package com.elvador

fun<B> UniversalAdapter<B>.getItem(position: Int): B? {
    return items!![position]
}

fun<B> UniversalAdapter<B>.addItems(list: List<B>) {
    items = (items ?: listOf()) + list
    notifyItemRangeInserted(itemCount - list.size, list.size)
}
