/*
 * Holds only a header list at serial position 4 and no content, so the base class gives its column
 * count from the headers and reports zero rows.
 */
package com.selmetix.sky.business.faster.model

import sky.faster.cell.TableContent
import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits

class HeaderRsp : BaseTableRsp() {

    @SerialUnits(SerialUnit(4))
    var tableHeaderList: List<TableHeader> = ArrayList()

    override fun getHeaders(): List<TableHeader> {
        return tableHeaderList;
    }

    override fun getTableContent(): TableContent? {
        return null;
    }
}
