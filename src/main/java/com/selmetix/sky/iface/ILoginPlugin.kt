/*
 * Login hooks with default bodies: beforeSafeLogin runs before login, afterSafeLogin receives the
 * result code, client and VisaManager, and checkIsNeedToReconnected returns 0 unless overridden.
 */
package com.selmetix.sky.iface

import sky.client.SkyClient
import app.login.LoginWrapper
import h.k.t.l0.visa.VisaManager

interface ILoginPlugin : ISkyPlugin {

    /**
     * 登录操作之前执行
     */
    fun beforeSafeLogin() {
    }

    /**
     * 登录操作之后调用回调
     */
    fun afterSafeLogin(code: Int, client: SkyClient, loginMeta: VisaManager) {
    }

    /**
     * 检测当前的连接是否可用来登录
     */
    fun checkIsNeedToReconnected(client: SkyClient, loginWrapper: LoginWrapper, loginMeta: VisaManager): Int {
        return 0
    }

}
