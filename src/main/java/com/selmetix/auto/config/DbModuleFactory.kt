/*
 * Loads the IDbModuleProxy implementations through ServiceLoaderUtils once, on the first read of
 * MODULES.
 */
package com.selmetix.auto.config

import app.common.startup.loader.ServiceLoaderUtils

object DbModuleFactory {
    @JvmStatic
    val MODULES: List<IDbModuleProxy> by lazy {
        ServiceLoaderUtils.load(IDbModuleProxy::class.java)
    }

}
