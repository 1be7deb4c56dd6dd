/*
 * Turns a JSON command string from the web page into a ShellCmdData holding a shell command name,
 * parameters and a sync flag. handleCmd flattens the JSON into a string map, then execute asks
 * dispatchSyncOperate whether the operate value is one of the synchronous commands; only when it
 * is not does dispatchOperate map it to an asynchronous command. All logic lives in the companion
 * object and keeps no state between calls; each call builds a fresh ShellCmdData for the caller to
 * read.
 */
package com.selmetix.shell.handler

import android.text.TextUtils
import app.util.JsonUtil
import app.webview.ids.WebShellHelper
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.selmetix.log.log1.Logger
import com.selmetix.shell.constant.ParamsKey
import com.selmetix.shell.model.ResultInfo

/**
 * shell cmd 命令处理
 * 确定命令
 *
 */
open class ShellCommandHandler {

    /**
     * 保存最终需要发出的信息
     */
    class ShellCmdData {
        /**
         * 指令
         */
        var command: String = ""

        /**
         * 数据映射
         */
        var params: MutableMap<String, String> = HashMap()

        /**
         * 结果信息的json字符串
         */
        var message: String = ""

        /**
         * 是否是同步模式
         */
        var isSync = false
    }


    companion object {
        /**
         * 公共的名词
         */
        val ID = "id";
        val DOC_ID = "docId";

        /**
         * handleCmd checks these keys in the order windcode, id, docId, and the first one present
         * supplies the windCode value.
         */
        val WIND_CODE = "windcode";
        /**
         * 分发操作...
         *
         * @param operate 指令
         * @param respMap 数据
         * @param result 最终需要承接数据的对象
         * @return 是否是同步操作
         */
        private fun dispatchSyncOperate(
            operate: String,
            respMap: HashMap<String, String>,
            result: ShellCmdData,
        ): Boolean {
            // Returns true only for operates it claims; a false result makes execute fall through
            // to dispatchOperate, which then fills result instead.
            var isSync = false

            //获取登录信息
            if ("getuserinfo" == operate) {
                result.command = "shellUserInfo"
                isSync = true
            }
            else if ("getsessionid" == operate) {
                result.command = "shellSessionId"
                isSync = true
            } else {

                // Both user-info commands above are answered before this login check. Any other
                // operate, even one listed below, returns false while logged out; getDeviceID, for
                // example, then reaches dispatchOperate, matches no branch there and becomes
                // shellExtraOperate with command=getDeviceID.
                if (!WebShellHelper.isServiceLoggedIn()) {
                    return isSync //程序还未登录
                }

                // An operate not matched here leaves isSync false and result untouched.
                when (operate) {
                    "getUnZipPath" -> {
                        result.command = operate
                        isSync = true
                    }

                    //获取设备信息
                    "getdeviceappinfo" -> {
                        result.command = operate
                        isSync = true
                    }
                    //获取设备id
                    "getDeviceID" -> {
                        result.command = operate
                        isSync = true
                    }

                    //发送回调(该指令是直接阻塞操作)
                    "sendfunctionid" -> {
                        // Only this synchronous command carries parameters: functionid and data go
                        // to positional keys 0 and 1, and missing values become empty strings.
                        result.command = operate
                        result.params.put(ParamsKey.key(0), respMap["functionid"].orEmpty())
                        result.params.put(ParamsKey.key(1), respMap["data"].orEmpty())
                        isSync = true
                    }
                    //登录信息
                    "getlogininfo" -> {
                        result.command = operate
                        isSync = true
                    }
                }
            }
            //是否是一个同步的线程？
            return isSync
        }


        /**
         * 工具
         * @param key
         * @param jsonObject
         * @return
         */
        private fun getJsonString(key: String?, jsonObject: JSONObject?): String? {
            // Returns null when the key or object is null, the key is absent, or getString throws;
            // callers turn that null into an empty string.
            if (key != null && jsonObject != null) {
                if (jsonObject.containsKey(key)) {
                    return try {
                        jsonObject.getString(key)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
            }
            return null
        }

        /**
         * 递归解析数组
         */
        private fun parseJson(map: MutableMap<String, String>, array: JSONArray?) {
            if (array == null) return
            // Only nested arrays and objects are descended into; plain elements such as strings or
            // numbers inside an array add nothing to the map.
            for (temp in array) {
                if (temp is JSONArray) {
                    parseJson(map, temp)
                } else if (temp is JSONObject) {
                    parseJson(map, temp)
                }
            }
        }


        /**
         * 执行操作步骤
         */
        fun dispatchOperate(
            operate: String,
            respMap: HashMap<String, String>,
            result: ShellCmdData,
        ) {
            //操作分发
            if ("pagejump" == operate || "pagejumpnew" == operate) { //先针对预留的两个事件兼容一下, 跳转页面
                // data stays the raw JSON text for key 2; if it does not yield an object,
                // getJsonString returns null and both functionid and id become empty.
                val data = respMap["data"] ?: ""
                val obj = JsonUtil.toJsonObject(data)
                val functionId = getJsonString("functionid", obj).orEmpty()
                val flag = getJsonString("id", obj) ?: ""
                result.command = "shellJumpPage"
                result.params.putAll(
                    hashMapOf(
                        ParamsKey.key(0) to functionId,
                        ParamsKey.key(1) to flag,
                        ParamsKey.key(2) to data
                    )
                )
            }

            //获取用户登录信息
            else if ("getuserinfo" == operate) {
                result.command = "shellUserInfo"
            }

            //获取会话id
            else if ("getsessionid" == operate) {
                result.command = "shellSessionId"
            }

            //登录
            else if ("login" == operate) {
                result.command = "shellLogin"
                // Every asynchronous branch reads missing map entries as empty strings, so params
                // never hold null values.
                result.params["callback"] = respMap["callback"].orEmpty()
            }

            //调用skydata接口
            else if ("getskydata" == operate) {
                // cmdcode and inputparam go to positional keys 0 and 1, while callback keeps its
                // own name.
                val cmdCode = respMap["cmdcode"].orEmpty()
                val inputParam = respMap["inputparam"].orEmpty()
                result.command = "shellSkyData"
                result.params.putAll(
                    hashMapOf(
                        ParamsKey.key(0) to cmdCode,
                        ParamsKey.key(1) to inputParam,
                        "callback" to respMap["callback"].orEmpty()
                    )
                )
            }

            //获取消息回传
            else if ("getinfo" == operate) {
                val tempKeys = respMap["keys"].orEmpty()
                result.command = "shellGetInfo"
                result.params.put(ParamsKey.key(0), tempKeys)
                result.params["callback"] = respMap["callback"].orEmpty()
            }

            //用户操作
            else if ("useraction" == operate) {
                // The actionid value is stored under the key id, and data under jsonData.
                val jsonData = respMap["data"].orEmpty()
                result.command = "shellUserAction"
                result.params["id"] = respMap["actionid"].orEmpty()
                result.params["jsonData"] = jsonData
            }

            //显示对话框
            else if ("msgalert" == operate) {
                result.command = "shellAlertDialog"
                result.params[ParamsKey.key(0)] = respMap["msg"].orEmpty()
            }

            else if ("popvc" == operate) {
                result.command = "popvc"
            }
            else if ("popvc_root" == operate) {
                result.command = "popvc_root"
            }

            //返回操作
            else if ("back" == operate || "skip" == operate) {
                result.command = "shellBack"
            }

            //关闭程序
            else if ("close" == operate) {
                result.command = "shellClose"
            }

            //图片预览
            else if ("show_image_browser" == operate) {
                val jsonData: String = respMap["data"].orEmpty()
                result.command = "shellOpenImageBrowser"
                result.params["jsonData"] = jsonData
            }
            //获取设备信息
            else if ("getterminalinfo" == operate) {
                result.command = "shellTerminalInfo"
                result.params["callback"] = respMap["callback"].orEmpty()
            }
            //查看公告详情
            else if ("showNoticeDetail" == operate) {
                // webflag, id, url and windcode map to positional keys 0 to 3 in that order.
                val webFlag = respMap["webflag"].orEmpty()
                val id = respMap["id"].orEmpty()
                val url = respMap["url"].orEmpty()
                val windCode = respMap["windcode"].orEmpty()
                result.command = "shellNoticeDetail"
                result.params.putAll(
                    hashMapOf(
                        ParamsKey.key(0) to webFlag,
                        ParamsKey.key(1) to id,
                        ParamsKey.key(2) to url,
                        ParamsKey.key(3) to windCode
                    )
                )
            }

            // 获取页面高度，用于进行赋予webview高度
            else if ("setWebViewHeight" == operate) {
                result.command = "setWebViewHeight"
                // The height value is passed on under jsonData rather than under a height key.
                result.params["jsonData"] = respMap["height"].orEmpty()
            }

            //未来将会有更多 operate 定义，实现分离发射，不再执行规定
            else {
                // Any unknown operate, including synchronous ones turned away while logged out, is
                // forwarded generically: its name goes under command, with data and callback
                // copied as jsonData and callback.
                result.command = "shellExtraOperate" //不停向未来开放的命令与接口；
                result.params["command"] = operate
                result.params["jsonData"] = respMap["data"].orEmpty() //先把jsonData单独拎出来
                result.params["callback"] = respMap["callback"].orEmpty() //callback 单独拎出来
            }

        }


        /**
         * 执行操作
         * @param respMap 指令参数
         */
        fun execute(respMap: HashMap<String, String>): ShellCmdData {


            //最终的结果信息
            val resultInfo = ResultInfo()
            // message holds the JSON of a freshly constructed ResultInfo whatever the operate;
            // only command, params and isSync vary between calls.
            val result: ShellCmdData = ShellCmdData().also {
                it.message = JSON.toJSONString(resultInfo)
            }

            //解析操作指令
            val operate = respMap["operate"] ?: return result
            // An absent operate has already returned the bare result with an empty command.
            // dispatchSyncOperate may fill command and params before it decides, so it has to run
            // before dispatchOperate.
            val isSync = dispatchSyncOperate(operate, respMap, result)

            //同步线程
            if (isSync) {
                result.isSync = true
            }
            //异步线程
            else {

                // An empty operate leaves command empty; handleCmd already returns null for that
                // case before reaching here.
                if (!TextUtils.isEmpty(operate)) {
                    dispatchOperate(operate, respMap, result)
                }
            }


            return result
        }


        /**
         * Shell 指令的数据入口
         * @param cmd 指令json
         */
        fun handleCmd(cmd: String): ShellCmdData? {

            // Every value is stored as a string; nested JSON values are kept as their text here
            // and also flattened below.
            val respMap: HashMap<String, String> = HashMap()

            // 解析命令参数
            try {
                val jsonObject: JSONObject? = JsonUtil.toJsonObject(cmd)
                if (jsonObject != null) {
                    val keySet = jsonObject.keys
                    if (keySet != null) {
                        val iterator = keySet.iterator()
                        if (iterator != null) {
                            while (iterator.hasNext()) {
                                val key = iterator.next()
                                // Keys whose value is JSON null are skipped, so they are absent
                                // from the map rather than empty.
                                if (jsonObject[key] != null) {
                                    // 所有参数值都作为字符串进行设置
                                    respMap[key] = jsonObject[key].toString()
                                }
                            }
                        }
                    }
                }
                // Flattening runs after the copy, so a leaf key inside a nested object or array
                // overwrites a top-level key of the same name. For example
                // {"operate":"login","data":{"callback":"cb"}} yields operate=login, data holding
                // the inner text, and callback=cb, which the login branch then forwards.
                parseJson(respMap, jsonObject)
            } catch (e: Exception) {
                // A parse failure is only printed; entries copied before it stay in the map.
                e.printStackTrace()
            }

            val operate = respMap["operate"] ?: ""
            val functionid = respMap["functionid"]
            val subFunctionId = respMap["subfunctionid"] ?: ""

            //兼容老的版本中使用的标识
            var windCode = ""
            if (respMap.containsKey(WIND_CODE)) {
                windCode = respMap[WIND_CODE].orEmpty()
            } else if (respMap.containsKey(ID)) {
                windCode = respMap[ID].orEmpty()
            } else if (respMap.containsKey(DOC_ID)) {
                windCode = respMap[DOC_ID].orEmpty()
            }

            // Input without an operate, or input that failed to parse, returns null instead of a
            // ShellCmdData.
            if (TextUtils.isEmpty(operate)) {
                return null
            }

            //跳转shell页
            val resultData: ShellCmdData = execute(respMap = respMap)
            Logger.getInstance().logWithTag("Log", "tester", "resultStr=" + resultData.message)
            return resultData
        }


        /**
         * 解析json
         */
        private fun parseJson(map: MutableMap<String, String>, jsonObject: JSONObject?) {
            // Recurses wherever a string value is bracketed like a JSON array or object, so
            // nesting of any depth ends up as flat leaf keys in one map.
            if (jsonObject == null) return
            val keySet = jsonObject.keys
            for (key in keySet) {
                // A key whose value reads as null ends the loop, so keys after it in iteration
                // order are not flattened.
                val value: String = jsonObject.getString(key) ?: break
                // The test looks only at the first and last characters, so any string value shaped
                // like [..] or {..} is parsed rather than stored.
                if (value.startsWith("[") && value.endsWith("]")) {
                    //解析JSONArray
                    parseJson(map, JsonUtil.toJsonArray(value))
                } else if (value.startsWith("{") && value.endsWith("}")) {
                    //解析JSONObject
                    parseJson(map, JSON.parseObject(value))
                } else {
                    map[key] = value
                }
            }
        }
    }


}
