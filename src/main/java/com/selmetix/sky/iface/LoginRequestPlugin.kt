/*
 * Plugin that sends the login request for a client and returns its LoginResponse.
 */
package com.selmetix.sky.iface

import sky.client.SkyClient
import h.k.t.l0.visa.VisaInfo
import com.selmetix.sky.api.protocol.response.LoginResponse

interface LoginRequestPlugin : ISkyPlugin {
    fun sendLoginRequest(client: SkyClient, visaInfo: VisaInfo): LoginResponse
}
