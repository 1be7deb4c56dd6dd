/*
 * Decodes the data bytes of a response into table objects with SkySerialUtil, reading from a fresh
 * PacketStream that each parse method creates over data. getData, getCustomTable and
 * getNoHeaderData each return one table, while getTableGroup reads a count and then parses each
 * table body through getTable, either inline or on the CPU pool. Every method catches all
 * exceptions, prints them and returns null or what it gathered so far, so a null data array gives
 * null or an empty map. Each call overwrites dataLength and tableSize.
 */
package com.selmetix.sky.business.faster.model

import android.os.SystemClock
import sky.protocol.codec.PacketStream
import app.trace.log.MethodTimeLogger
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.sky.protocol.annotation.SerialUnit
import com.selmetix.sky.protocol.annotation.SerialUnits
import com.selmetix.sky.protocol.interf.SelfDefineStruct
import com.selmetix.sky.protocol.interf.SkySerialList
import com.selmetix.sky.protocol.model.util.SkySerialUtil
import java.util.concurrent.Callable
import java.util.concurrent.Future

open class BusinessRsp : SkySerialList, SelfDefineStruct {
    @field:SerialUnits(SerialUnit(0))
    var status: Short = 0
    @field:SerialUnits(SerialUnit(1))
    var cost = 0

    @field:SerialUnits(SerialUnit(2))
    var traceId = ""

    @field:SerialUnits(SerialUnit(3))
    var data: ByteArray? = null

    var dataLength = 0
    /**
     * Number of tables in the last parse: 1 for the single-table methods, or the leading count for
     * getTableGroup.
     */
    var tableSize = 0

    /**
     * Here the stream starts directly with the meta, with no leading byte count; the meta is read
     * only to advance the stream, and local headers are set before the fields are read.
     */
    fun <T : TableRspNoHeader> getNoHeaderData(
        parseClazz: Class<T>,
        localHeaders: List<TableHeader>
    ): Any? {
        try {
            dataLength = data!!.size
            tableSize = 1
            val packetStream = PacketStream(data!!, 0, dataLength, false)
            //读取表元信息，推进流位置
            val tableMeta = SkySerialUtil.serialClass(TableMeta(), packetStream, null, 0) as TableMeta?
            val table = SkySerialUtil.newInstance(parseClazz) as TableRspNoHeader
            table.setLocalHeaders(localHeaders)
            return SkySerialUtil.serialClass(table, packetStream, null, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun <T : BaseTableRsp> getData(parseClazz: Class<T>): Any? {
        try {
            dataLength = data!!.size
            tableSize = 1
            val packetStream = PacketStream(data!!, 0, dataLength, false)
            // A leading little-endian int holds the byte count; zero or less means no table, and
            // null is returned.
            val bytesCount = packetStream.readIntLittleEndian()
            if (bytesCount > 0) {
                val tableMeta = SkySerialUtil.serialClass(TableMeta(), packetStream, null, 0) as TableMeta? ?: return null

                val baseTableRsp = SkySerialUtil.newInstance(parseClazz) as BaseTableRsp
                // The meta is set before the body is read, so it is already in place while the
                // fields deserialize.
                baseTableRsp.setTableMeta(tableMeta)
                return SkySerialUtil.serialClass(baseTableRsp, packetStream, null, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getCustomTable(customParseClazzMap: Map<Short, Class<out BaseTableRsp>?>): BaseTableRsp? {
        try {
            dataLength = data!!.size
            tableSize = 1
            val packetStream = PacketStream(data!!, 0, dataLength, false)
            val bytesCount = packetStream.readIntLittleEndian()
            if (bytesCount > 0) { //有数据的情况
                val tableMeta = SkySerialUtil.serialClass(TableMeta(), packetStream, null, 0) as TableMeta? ?: return null

                // The meta's tableType selects the class; a type missing from the map, or mapped
                // to null, gives null after the meta is consumed.
                val clazz = customParseClazzMap[tableMeta.tableType] ?: return null

                val baseTableRsp = SkySerialUtil.newInstance(clazz) as BaseTableRsp
                val value = SkySerialUtil.serialClass(baseTableRsp, packetStream, null, 0) as BaseTableRsp?
                if (value != null) {
                    value.setTableMeta(tableMeta)
                    return value
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun getTableGroup(
        parseMode: Int,
        clazzMap: Map<Short, Class<out BaseTableRsp>?>
    ): MutableMap<String, BaseTableRsp> {
        val tableGroup: MutableMap<String, BaseTableRsp> = LinkedHashMap()
        try {
            val packetStream = PacketStream(data!!, 0, data!!.size, false)
            dataLength = data!!.size
            // Group layout: a little-endian short count, then for each table a TableMeta followed
            // by cellBytesLength bytes of body.
            tableSize = packetStream.readShortLittleEndian().toInt()
            if (tableSize <= 0) {
                return tableGroup
            }
            // Example: a count of 2 always parses inline; a count of 3 uses the pool only when
            // parseMode is 1.
            if (tableSize >= 3 && parseMode == 1) {
                //表数量>=3且parseMode为1时，多线程解析
                val futures: MutableList<Future<BaseTableRsp?>?> = ArrayList()
                val threadPool = ThreadUtils.getCpuPool()
                val tableTotalCount = tableSize

                for (j in 0 until tableTotalCount) {
                    val meta = SkySerialUtil.serialClass(TableMeta(), packetStream, null, 0) as TableMeta? ?: continue
                    val cellR = meta.cellBytesLength
                    if (cellR > 0) {
                        //从packetStream 获取单个子table的字节数组
                        val clazz = clazzMap[meta.tableType]
                        val byteResource = ByteArray(cellR)
                        // Each body is copied out before it is submitted, so only this thread
                        // advances the shared stream and each task reads its own copy; a
                        // zero-length body submits nothing.
                        packetStream.readFully(byteResource)
                        val future = threadPool.submit(Callable {
                            getTable(meta.tableKey,  cellR, PacketStream(byteResource, 0, byteResource.size, false),meta,clazz)
                        } as Callable<BaseTableRsp?>)
                        futures.add(future)
                    }
                }

                // Results are taken in submission order, so the LinkedHashMap keeps stream order.
                // A repeated tableKey keeps the later table, and a failed task ends the loop
                // through the outer catch.
                for (future in futures) {
                    val rsp: BaseTableRsp? = future?.get()
                    if (rsp != null) {
                        tableGroup[rsp.tableMeta.tableKey] = rsp
                    }
                }
            } else {
                for (j in 0 until tableSize) {
                    val meta = SkySerialUtil.serialClass(TableMeta(), packetStream, null, 0) as TableMeta? ?: continue
                    val clazz = clazzMap[meta.tableType]
                    // getTable gets the shared stream here, so it must consume exactly one body,
                    // skipping it when no class is mapped, to keep the next meta aligned.
                    val table = getTable(meta.tableKey, meta.cellBytesLength, packetStream, meta, clazz)
                    if (table != null) {
                        tableGroup[meta.tableKey] = table
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return tableGroup
    }

    /**
     * Parses one body with customClazz, or skips cellBytesLength bytes when no class is given, and
     * returns null for a non-positive length. tableKey and cellR only feed the per-table timing
     * log in milliseconds.
     */
    private fun getTable(
        tableKey: String?, cellR: Int, packetStream: PacketStream,
        meta: TableMeta,
        customClazz: Class<out BaseTableRsp>?,
    ): BaseTableRsp? {
            if (meta.cellBytesLength > 0) {
                if (customClazz != null) {
                    //need parse
                    val t2 = SystemClock.elapsedRealtime()
                    val baseTableRsp = SkySerialUtil.newInstance(customClazz) as BaseTableRsp
                    val value = SkySerialUtil.serialClass(baseTableRsp, packetStream, null, 0) as BaseTableRsp?

                    MethodTimeLogger.record("业务组件-框架", "单个数据解析",
                        "$tableKey-length=$cellR, 耗时=${SystemClock.elapsedRealtime() - t2}ms")
                    if (value != null) {
                        value.setTableMeta(meta)
                        return value
                    } else {
                        return null
                    }
                } else {
                    packetStream.skipBytes(meta.cellBytesLength)
                    return null
                }

            } else {
                return null
            }

    }

    override fun toCacheClazz(): Boolean {
        return true
    }
}
