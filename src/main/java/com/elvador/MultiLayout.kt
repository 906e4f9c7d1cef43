/*
 * Holds a layout resource, a variable id and optional data for one item layout, with value
 * equality and hashing over all three fields.
 */
package com.elvador

class MultiLayout(
        val layoutRes: Int,
        val variableId:Int,
        val data: Any? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MultiLayout) return false
        if (layoutRes != other.layoutRes) return false
        if (variableId != other.variableId) return false
        if (data != other.data) return false
        return true
    }

    /**
     * Instances with the same three values give the same hash, so they collapse in sets and map
     * keys.
     */
    override fun hashCode(): Int {
        var result = layoutRes
        result = 31 * result + variableId
        // Null data adds 0 to the hash.
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "MultiLayout(layoutRes=$layoutRes, variableId=$variableId, data=$data)"
    }
}
