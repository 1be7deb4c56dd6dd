/*
 * Parses the header list of a table response. It reads a little-endian short count, then for each
 * header a short type tag followed by that header's own fields.
 */
package com.selmetix.sky.business.faster.converter

import com.selmetix.sky.business.faster.model.BaseTableRsp
import com.selmetix.sky.business.faster.model.TableHeader
import com.selmetix.sky.business.faster.model.TableHeaderV0
import com.selmetix.sky.business.faster.model.TableHeaderV1
import com.selmetix.sky.protocol.interf.SkyResponseConverter
import com.selmetix.sky.protocol.model.util.SkySerialUtil
import sky.protocol.codec.PacketStream
import java.lang.reflect.Field

/**
 * 按表头类型逐个解析表头列表
 */
class TableHeadersConverter : SkyResponseConverter {

    override fun convert(stream: PacketStream, parent: Any, originClazz: Class<*>, field: Field, clazz: Class<*>): Any? {

        if (parent is BaseTableRsp && clazz.isAssignableFrom(MutableList::class.java)) {
            // A negative count gives an empty range, so no headers are read.
            val length = stream.readShortLittleEndian()
            val tableHeaders = ArrayList<TableHeader>()
            for (index in 0 until length) {
                val headerType = stream.readShortLittleEndian()
                // Tag 1 selects TableHeaderV1, and any other value falls back to TableHeaderV0.
                // The tag is then stored on the header.
                val tableHeader = SkySerialUtil.serialClass(if (headerType == 1.toShort()) TableHeaderV1() else TableHeaderV0(), stream, null, 0) as TableHeader
                tableHeader.headerType = headerType
                tableHeaders.add(tableHeader)
            }
            return tableHeaders
        }
        // When the parent or target type does not match, it returns an empty list rather than
        // null, and nothing is read from the stream.
        return ArrayList<TableHeader>()
    }
}
