/*
 * Tracks paged loading for an ExRecyclerView. Each advance() call moves the page counter forward
 * and turns off the list's loading once the counter has passed the total page count.
 */
package com.elvador

class LoadInfo(private val erv: ExRecyclerView, val totalPage: Int) {

    var currentPage: Int = 0

    val nextPage: Int
        get() = currentPage + 1

    private var isLastPage = false

    fun advance() {
        // With totalPage 3, the call made at currentPage 3 sees nextPage 4 and disables loading,
        // and currentPage still rises to 4.
        isLastPage = totalPage < nextPage
        if (isLastPage) {
            erv.loadEnable = false
        }
        currentPage++
    }

    override fun toString(): String {
        return "LoadInfo(totalPage=$totalPage, currentPage=$currentPage, nextPage=$nextPage, isLastPage=$isLastPage)"
    }

    /**
     * Equality and hashing cover only the list and the total, never the current page or the
     * last-page flag.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadInfo) return false
        if (erv != other.erv) return false
        if (totalPage != other.totalPage) return false
        return true
    }

    override fun hashCode(): Int {
        var result = erv.hashCode()
        result = 31 * result + totalPage
        return result
    }

}
