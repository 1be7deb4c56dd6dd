/*
 * Registered through AutoService as an IDbModuleProxy, it points the database module at the
 * sky_db.json resource.
 */
package com.selmetix.config

import com.google.auto.service.AutoService
import com.selmetix.auto.config.IDbModuleProxy

@AutoService(IDbModuleProxy::class)
class SkyDbModule : IDbModuleProxy {

    override fun getDbJsonName(): String {
        return "sky_db.json"
    }
}
