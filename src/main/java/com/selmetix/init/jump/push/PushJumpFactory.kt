package com.selmetix.init.jump.push

import android.os.Bundle
import com.selmetix.init.iface.IData
import kotlin.Pair
import org.json.JSONObject

/**
 * Description: 推送跳转抽象
 */
interface PushJumpFactory : IData {
    /**
     * 推送类型 “xxx”
     *
     * @return String
     */
    fun getPushType(): String;

    /**
     * 是否支持类型
     */
    fun isSupportType(tag: String): Boolean;

    /**
     * 通过推送参数跳转
     *
     * @param bundle 推送参数
     */
    fun jump(bundle: Bundle)

    /**
     * 构建跳转参数
     */
    fun configBundle(tag: String?, description: String?, customJson: JSONObject?): Pair<Boolean, Bundle>?
}
