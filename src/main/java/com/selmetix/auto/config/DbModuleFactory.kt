package com.selmetix.auto.config

import app.startup.ServiceLoader

object DbModuleFactory {
    @JvmStatic
    val MODULES: List<IDbModuleProxy> by lazy {
        ServiceLoader.loadServiceList(IDbModuleProxy::class.java)
    }

}
