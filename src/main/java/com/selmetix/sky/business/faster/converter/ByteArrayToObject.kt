/*
 * Converts a field stored as a length-prefixed blob. It reads a little-endian int length and
 * copies exactly that many bytes. It then builds a fresh instance of the target class and
 * deserializes it from a separate stream over those bytes.
 */
package com.selmetix.sky.business.faster.converter

import com.selmetix.sky.protocol.interf.SkyResponseConverter
import com.selmetix.sky.protocol.model.util.SkySerialUtil
import sky.protocol.codec.PacketStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.lang.reflect.Field

class ByteArrayToObject : SkyResponseConverter {

    override fun convert(stream: PacketStream, parent: Any, originClazz: Class<*>, field: Field, clazz: Class<*>): Any? {
        val size = stream.readIntLittleEndian()
        val bytes = readSizedBytes(stream, size)
        // Parsing from a private stream limits the nested object to its declared bytes, and the
        // outer stream is left right after the blob.
        val byteis = PacketStream(bytes, 0, bytes.size, false)
        val fromList = SkySerialUtil.newInstance(clazz)
        return SkySerialUtil.serialClass(fromList, byteis, null, field, 0)
    }

    private fun readSizedBytes(stream: PacketStream, size: Int): ByteArray {
        if (size < 0) {
            throw IOException("invalid byte array length: $size")
        }
        // It reads in chunks of at most 8192 bytes, so a large declared size is not allocated up
        // front; for example, size 20000 reads 8192, 8192, then 3616.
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
}
