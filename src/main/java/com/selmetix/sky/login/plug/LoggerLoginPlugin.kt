/*
 * Login hook that acts only on result code 0. It sets the logger's site from the client's server
 * block, then posts an after-login record with the login name.
 */
package com.selmetix.sky.login.plug

import com.selmetix.sky.api.SkyInitApi
import com.selmetix.sky.iface.ILoginPlugin
import sky.client.SkyClient
import app.login.LoginWrapper
import app.sky.site.SkyServerManager
import h.k.t.l0.visa.VisaManager

class LoggerLoginPlugin : ILoginPlugin {

    override fun beforeSafeLogin() {

    }

    override fun afterSafeLogin(code: Int, client: SkyClient, loginMeta: VisaManager) {
        if (code == 0) {
            // With no server block the site is left unchanged, but the record is still posted.
            val serverBlock = client.getServerBlock()
            if (serverBlock != null) {
                val enName = serverBlock.enName
                if (enName != null) {
                    SkyInitApi.getLogger().setSite(enName)
                } else {
                    // Falls back to a SkyServerManager lookup when the block has no enName.
                    SkyInitApi.getLogger().setSite(SkyServerManager.findEnName(client.serverBlock))
                }
            }
            // Uses an empty name when authData or loginName is null.
            val loginName = client.authData?.loginName ?: ""
            SkyInitApi.getLogger().postRecordAfterLogin(loginName)
        }
    }

    /**
     * Returns 0 whatever the inputs.
     */
    override fun checkIsNeedToReconnected(client: SkyClient, loginWrapper: LoginWrapper, loginMeta: VisaManager): Int {
        return 0
    }
}
