/*
 * Adds paging fields at serial positions 1 to 3 to TableNoHeader and appends them to its toString;
 * unlike in PageTable, pageSize here is an Int.
 */
package com.selmetix.sky.business.faster.model

import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits

open class PageTableNoHeader : TableNoHeader() {
    @SerialUnits(SerialUnit(1))
    var isPageAvailable = false

    @SerialUnits(SerialUnit(2))
    var currentPage = 0

    @SerialUnits(SerialUnit(3))
    var pageSize = 0
    override fun toString(): String {
        return (super.toString() + " isPageAvailable=" + isPageAvailable + ", currentPage="
                + currentPage + ", pageSize=" + pageSize)
    }
}
