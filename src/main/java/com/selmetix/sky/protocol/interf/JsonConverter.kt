/*
 * Reads one length-prefixed string from a PacketStream and turns it into an object with fastjson.
 * The length width and charset depend on originClazz. The target shape comes from clazz, and for
 * lists from the element type that GenericUtil.getFieldGenericType reports for the field.
 */
package com.selmetix.sky.protocol.interf

import sky.protocol.codec.PacketStream
import com.alibaba.fastjson.JSON
import com.selmetix.sky.protocol.model.HugeGB2312String
import com.selmetix.sky.protocol.model.HugeGBKString
import com.selmetix.sky.protocol.model.HugeString
import com.selmetix.sky.protocol.model.HugeZipString
import com.selmetix.sky.protocol.model.util.GenericUtil
import java.lang.reflect.Field
import java.util.ArrayList

class JsonConverter : SkyResponseConverter {
    @Throws(IllegalParseException::class)
    override fun convert(
        stream: PacketStream,
        parent: Any,
        originClazz: Class<*>,
        field: Field,
        clazz: Class<*>
    ): Any {
        return try {
            // Branches are tried in order and match when originClazz is the named Huge type or a
            // supertype of it. Each Huge branch reads a 32-bit little-endian length, while any
            // other class reads a 16-bit little-endian one before the string itself.
            val json = when {
                originClazz.isAssignableFrom(HugeString::class.java) -> stream.readUtf8String(
                    stream.readIntLittleEndian()
                )
                originClazz.isAssignableFrom(HugeGBKString::class.java) -> stream.readGbkString(
                    stream.readIntLittleEndian()
                )
                originClazz.isAssignableFrom(HugeGB2312String::class.java) -> stream.readGb2312String(
                    stream.readIntLittleEndian()
                )
                originClazz.isAssignableFrom(HugeZipString::class.java) -> stream.readEncodedString(
                    stream.readIntLittleEndian()
                )
                else -> stream.readUtf8String(stream.readShortLittleEndian().toInt())
            }
            // True for ArrayList and for its supertypes such as List or Object, so all of these
            // are parsed as a JSON array.
            if (clazz.isAssignableFrom(ArrayList::class.java)) {
                JSON.parseArray(json, GenericUtil.getFieldGenericType(field))
            } else {
                JSON.parseObject(json, clazz)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw IllegalParseException(-1, "json解析错误")
        }
    }
}
