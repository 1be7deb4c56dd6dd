/*
 * Sends a packet through SkyProcessor's default channel and logs the reply. sendPacket fills a
 * Packet with the caller's class, command and body, and tags it with a "wrapper" ServerNameHolder.
 * It also attaches a listener that passes the reply to logResponse, which reads a length-prefixed
 * UTF-8 string and writes it to the sky_iolist log.
 */
package app.diag

import app.net.ServerNameHolder
import app.sky.listener.SkyMessageListener
import com.selmetix.log.log1.Logger
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.data.PacketStreamException
import com.selmetix.sky.api.data.SkyMessage
import sky.codec.Packet
import sky.protocol.codec.PacketStream
import java.io.IOException

class SkyLogSender {
    fun sendPacket(appClass: Short, commandId: Int, msgBody: ByteArray, bodysize: Int): Int {
        val skyProcessor = SkyProcessor.getInstance()
        val packet = Packet()
        packet.appClass = appClass.toInt()
        packet.commandId = commandId
        packet.body = msgBody
        packet.bodysize = bodysize
        packet.skylog = ServerNameHolder("wrapper")
        packet.receive = SkyMessageListener { message -> logResponse(message) }
        // Returns whatever sendDefault returns; the reply arrives later through the listener.
        return skyProcessor.sendDefault(packet)
    }

    companion object {
        private fun logResponse(message: SkyMessage) {
            val skip = 0
            val packetStream = PacketStream(message.getSerializedData(), skip, message.getSerializedData().size, false)
            try {
                // Reply layout: a little-endian int length, followed by a UTF-8 string read with
                // that length.
                val response = packetStream.readUtf8String(packetStream.readIntLittleEndian())
                Logger.getInstance().logInfo("sky_iolist", "wrapper响应：$response")
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: PacketStreamException) {
                e.printStackTrace()
            } finally {
                // Runs after success and after either caught failure, so the stream is closed in
                // every one of these cases.
                packetStream.close()
            }
        }
    }
}
