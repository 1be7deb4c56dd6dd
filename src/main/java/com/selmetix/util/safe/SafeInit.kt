/*
 * A startup hook that starts the shared InitHolder instance on creation. Attach returns itself
 * without using its arguments, and configuration and termination events are ignored.
 */
package com.selmetix.util.safe

import android.content.Context
import android.content.res.Configuration
import com.selmetix.init.iface.Initializer
import base.common.env.config.InitConfig
import base.common.support.security.InitHolder

class SafeInit() : Initializer {

    override fun attach(context: Context, config: InitConfig): Initializer {
        return this
    }

    override fun onCreate() {
        InitHolder.instance.start()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
    }

    override fun onTerminate() {
    }

}
