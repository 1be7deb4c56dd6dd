/*
 * Plugin contract for posting packets with a timeout, token session login, and terminating.
 */
package com.selmetix.sky.iface

import android.os.Handler
import sky.client.SkyClient
import sky.codec.Packet

interface IProxySkyPlugin : ISkyPlugin {

    fun terminate()

    fun postMessage(packet: Packet, timeout: Int): Int

    fun sessionLogin(handler: Handler, token: String, client: SkyClient)

}
