/*
 * Registers a database module, through AutoService, whose configuration asset is database_db.json.
 */
package com.selmetix.auto.config

import com.google.auto.service.AutoService

@AutoService(IDbModuleProxy::class)
class DataBaseDbModule : IDbModuleProxy {

    override fun getDbJsonName(): String {
        return "database_db.json"
    }

}
