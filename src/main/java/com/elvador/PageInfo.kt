/*
 * An immutable pair of a first value and a total, with value equality and hashing over both
 * fields.
 */
package com.elvador

class PageInfo(val first:Int, val total:Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PageInfo) return false
        if (first != other.first) return false
        if (total != other.total) return false
        return true
    }

    override fun hashCode(): Int {
        // For example, first 2 and total 5 hash to 31 * 2 + 5 = 67.
        var result = first
        result = 31 * result + total
        return result
    }

    override fun toString(): String {
        return "PageInfo(first=$first, total=$total)"
    }


}
