/*
 * Base for table responses whose headers are set locally.
 */
package com.selmetix.sky.business.faster.model

abstract class TableRspNoHeader : BaseTableRsp() {

    abstract fun setLocalHeaders(headers: List<TableHeader>)
}
