/*
 * Looks up a named function entry in a JSON asset and passes its action, with the caller's
 * parameters renamed as that entry says, to LoginApi.triggerFunction; openFunction hands this work
 * to ThreadHelper.runOnLoop instead of running it inline.
 */
package com.selmetix.login.function

import app.assets.AssetUtils
import app.login.res.LoginApi
import app.login.click.LoginLogger
import app.util.JsonUtil
import app.util.ThreadHelper
import com.alibaba.fastjson.JSONObject

class LoginUserAction {

    companion object {
        /**
         * The asset is parsed once, on first use; a null parse result becomes an empty object, so
         * every key then misses and is logged.
         */
        private val funcMap by lazy {
            val fileContent = AssetUtils.readAsset("login_function.json")
            val map = JsonUtil.parseObject(fileContent)
            map ?: JSONObject()
        }

        fun openFunction(key: String, vararg params: Pair<String, String?>) {
            ThreadHelper.runOnLoop {
                runFunction(key, params)
            }
        }

        private fun runFunction(
            key: String,
            params: Array<out Pair<String, String?>>
        ) {
            try {
                val obj = funcMap[key] as JSONObject?

                if (obj != null) {
                    val action = obj.getString("action")
                    if (action != null) {
                        val map = HashMap<String, String>()
                        for (param in params) {
                            // The entry maps each caller key to the name that is sent on: entry
                            // {uid: userId} with param (uid, 42) gives {userId: 42}. A null value
                            // becomes an empty string, and params the entry does not name are
                            // dropped.
                            val paramKey = obj.getString(param.first)
                            if (paramKey != null) {
                                map[paramKey] = param.second ?: ""
                            }
                        }
                        LoginApi.triggerFunction(action, map)
                    }
                } else {
                    LoginLogger.logInfo("未发现功能点key=$key")
                }
            } catch (e: Throwable) {
                // failures are ignored
            }
        }

    }


}
