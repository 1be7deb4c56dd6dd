package sky.login.listener

import sky.client.SkyClient
import h.k.t.l0.visa.VisaManager

/**
 * 登录策略接口
 */
interface LoginStrategy {
    /** Session 登录 */
    fun sessionLogin(session: SkyClient): Int

    /** 已登录成功过后的自动登录 */
    fun autoLogin(session: SkyClient): Int

    /** 账号登录 */
    fun accountLogin(session: SkyClient, loginMeta: VisaManager): Int
}
