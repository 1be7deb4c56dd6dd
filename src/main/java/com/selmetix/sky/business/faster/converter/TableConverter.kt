/*
 * Builds the cell content of a table response. convert takes the column headers from the parent
 * BaseTableRsp and reads a little-endian short row count. It then reads cells row by row and
 * column by column, each typed by its column header's cell class. Nested Table cells arrive as
 * length-prefixed blobs, which are parsed on their own stream. Present cells become TableCell
 * entries, absent ones are counted on their header, and per-cell timings are also stored on the
 * header.
 */
package com.selmetix.sky.business.faster.converter

import com.selmetix.sky.api.data.PacketStreamException
import com.selmetix.sky.business.faster.model.BaseTableRsp
import com.selmetix.sky.business.faster.model.Table
import com.selmetix.sky.business.faster.model.TableHeader
import com.selmetix.sky.protocol.interf.IllegalParseException
import com.selmetix.sky.protocol.interf.SkyResponseConverter
import com.selmetix.sky.protocol.model.util.SkySerialUtil
import app.bridge.AppContext
import app.trace.log.MethodTimeLogger
import sky.protocol.codec.PacketStream
import sky.faster.cell.TableCell
import sky.faster.cell.TableContent
import sky.faster.timing.CostTimer
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.reflect.Field

class TableConverter : SkyResponseConverter {

    @Throws(PacketStreamException::class, IOException::class)
    private fun readInnerTable(rootParsedModel: Any?, clazz: Class<*>, contentStream: PacketStream, row: Int, column: Int): Any? {
        val size = contentStream.readIntLittleEndian()
        val byteArray = readSizedBytes(contentStream, size)
        val cellStream = PacketStream(byteArray, 0, byteArray.size, false)
        return try {
            SkySerialUtil.readClassValue(rootParsedModel, null, clazz, null, cellStream, null, 0)
        } catch (e: Exception) {
            e.printStackTrace()
            MethodTimeLogger.record("业务组件-框架", "内嵌表格数据解析", "内嵌表格数据加载错误=row=" + row + "_column=" + column)
            null
        }

    }

    @Throws(PacketStreamException::class, IOException::class)
    private fun readSizedBytes(stream: PacketStream, size: Int): ByteArray {
        if (size < 0) {
            throw IOException("invalid inner table length: $size")
        }
        // Copies in chunks of at most 8192 bytes; for example, size 10000 reads 8192 then 1808.
        val out = ByteArrayOutputStream(minOf(size, 8192))
        var remaining = size
        while (remaining > 0) {
            val chunk = ByteArray(minOf(remaining, 8192))
            stream.readFully(chunk)
            out.write(chunk)
            remaining -= chunk.size
        }
        return out.toByteArray()
    }

    /**
     * Returns null unless the parent is a BaseTableRsp and the target class is a supertype of
     * TableContent. The headers must already be filled, because both the column count and each
     * cell's type come from them.
     */
    @Throws(IllegalParseException::class)
    override fun convert(stream: PacketStream, parent: Any, originClazz: Class<*>, field: Field, clazz: Class<*>): Any? {
        //baseTableRsp只需要提供headers，才能正确的解析出table

        if (parent is BaseTableRsp && clazz.isAssignableFrom(TableContent::class.java)) {
            val cellSet = SkySerialUtil.newInstance(clazz) as TableContent
            val headers = parent.getHeaders()
            cellSet.setHeaders(headers)
            cellSet.columnCount = headers.size
            //获取总的记录数
            val rowCount = stream.readShortLittleEndian().toInt()
            cellSet.rowCount = rowCount
            // The count is a signed short, so a wire value above 32767 reads as negative and is
            // rejected here; for example, the bits for 40000 read as -25536.
            if (cellSet.rowCount < 0) {
                throw IllegalParseException(-1, "TableConverter:cellSet.rowCount" + cellSet.rowCount + " IllegalParseException")
            }
            for (row in 0 until cellSet.rowCount) {
                for (column in 0 until cellSet.columnCount) {
                    // Timing is switched on per cell from AppContext. Marks 0 to 4 bracket the
                    // read, the null check, cell creation and the add, and fillCosts then records
                    // them on the header.
                    val isParseCellTime = AppContext.isEnabled()
                    val costTimer = CostTimer(isParseCellTime, 5)
                    costTimer.mark(0)
                    val header = headers[column]
                    val cellClazz = header.cellTypeClazz
                    var cellContent: Any?
                    cellContent = if (cellClazz != Table::class.java) {
                        SkySerialUtil.readClassValue(parent, null, cellClazz, null, stream, null, 0)
                    } else {
                        readInnerTable(parent, cellClazz, stream, row, column)
                    }
                    costTimer.mark(1)
                    // A cell counts as present only if it is non-null and the header does not
                    // treat the value as null for its cell type. Otherwise the header's
                    // nullValueCont grows and no TableCell exists for that row and column.
                    val isNotNull = null != cellContent && !header.isNullValue(header.getCellType().toInt(),cellContent)
                    costTimer.mark(2)
                    if (isNotNull) {
                        var currentHeader: TableHeader = headers[column]
                        val cell = TableCell(row, column, cellContent!!, cellClazz, currentHeader)
                        costTimer.mark(3)
                        cellSet.addCell(cell)
                    } else {
                        header.nullValueCont += 1
                    }
                    costTimer.mark(4)
                    costTimer.fillCosts(header)
                }
            }
            return cellSet
        }
        // Any other parent or target type yields null rather than an empty table.
        return null
    }
}
