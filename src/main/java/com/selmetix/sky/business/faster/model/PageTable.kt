/*
 * Extends Table with paging fields at serial positions 2 to 4, after Table's headers and content
 * at 0 and 1, and appends them to toString.
 */
package com.selmetix.sky.business.faster.model

import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits

open class PageTable : Table() {
    @SerialUnits(SerialUnit(2))
    var isPageAvailable = false

    @SerialUnits(SerialUnit(3))
    var currentPage = 0

    @SerialUnits(SerialUnit(4))
    var pageSize: Long = 0

    override fun toString(): String {
        return (super.toString() + " isPageAvailable=" + isPageAvailable + ", currentPage="
                + currentPage + ", pageSize=" + pageSize)
    }

}
