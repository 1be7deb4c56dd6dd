/*
 * Loads every IModuleProvider through ServiceLoader once, on first access to MODULES.
 */
package com.selmetix.init.config

import app.startup.ServiceLoader

object WindModuleFactory {
    @JvmStatic
    val MODULES: List<IModuleProvider> by lazy { ServiceLoader.loadServiceList(IModuleProvider::class.java) }
}
