/*
 * Listens for SKY login responses: onCreate registers this initializer with NetworkManager, and a
 * response code of 0 schedules SecurityChecker's checks.
 */
package com.selmetix.sky.account

import android.content.Context
import android.content.res.Configuration
import app.jump.value.ConfigAccess
import app.net.NetworkManager
import app.sky.listener.SkyStatusListener
import app.net.security.SecurityChecker
import com.selmetix.init.iface.Initializer

class AccountInit : Initializer,SkyStatusListener{
    override fun onCreate() {
        NetworkManager.getInstance().registerListener(this)
    }
    override fun onSkyLoginResp(respCode:Int){
        // Only code 0 triggers the checks; every other code is ignored.
        when(respCode){
            0 -> {
                //登录成功后调度安全检查
                SecurityChecker.scheduleChecks()
            }
        }
    }

    override fun attach(context: Context, config: ConfigAccess?): Initializer {
        return this
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {}

    override fun onTerminate() {}
}
