/*
 * Plugin that maps a VisaManager to a refreshed one, or null.
 */
package com.selmetix.sky.iface

import h.k.t.l0.visa.VisaManager

interface IRefreshLoginMetaPlugin : ISkyPlugin {
    fun refreshLoginMeta(loginMeta: VisaManager): VisaManager?
}
