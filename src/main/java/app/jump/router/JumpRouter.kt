/*
 * Turns a JSON jump description into routed navigation. jumpFromData parses it with parseAgreement
 * into a kind, data and extends triple, fills a Bundle and lets the caller add to it. dispatchJump
 * then picks the request kind, attaches the bundle to the postcard and hands the request to the
 * JumpInterceptors dispatcher. The Boolean result is whatever the dispatcher returns, or false for
 * unknown kinds and failed parsing.
 */
package app.jump.router

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import app.callback.ValueReceiver
import com.alibaba.android.arouter.facade.Postcard
import com.selmetix.init.jump.interceptor.JumpInterceptors
import com.selmetix.log.log1.Logger
import org.json.JSONObject

object JumpRouter {

    /**
     * All four apply helpers do the same thing: they copy the whole bundle into the postcard's
     * extras.
     */
    private fun applyExtendsBundle(bundle: Bundle, postcard: Postcard) {
        postcard.with(bundle)
    }

    private fun applyOpenUrlBundle(bundle: Bundle, postcard: Postcard) {
        postcard.with(bundle)
    }

    private fun applyFallbackBundle(bundle: Bundle, postcard: Postcard) {
        postcard.with(bundle)
    }

    private fun applyPageBundle(bundle: Bundle, postcard: Postcard) {
        postcard.with(bundle)
    }

    fun buildOpenUrl(functionId: String): String = "openurl:$functionId"

    /**
     * Returns null instead of throwing when the string is not valid JSON; the failure is printed
     * and logged.
     */
    fun parseJson(json: String): JSONObject? {
        var jsonObject: JSONObject? = null
        try {
            jsonObject = JSONObject(json)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.getInstance().logInfo("jump", " to SafeJSONObject 失败，data= $json")
        }
        return jsonObject
    }

    fun dispatchJump(
        context: Context,
        agreementJumpType: String,
        data: String,
        bundle: Bundle
    ): Boolean {
        // Falls back to "pushType" when the caller put no jumpFrom. The data argument then
        // replaces any "data" already in the bundle.
        val jumpFrom = bundle.getString("jumpFrom") ?: "pushType"
        bundle.putString("data", data)
        val jumpId = parseJumpId(data)
        var flag: Boolean
        when (agreementJumpType) {
            "pagejump" -> {
                val request = JumpFactory.newPageJump(jumpId) { applyPageBundle(bundle, it) }
                request.openType = jumpFrom
                flag = JumpInterceptors.dispatcher.dispatchWithFunction(context, request)
            }

            "openurl" -> {
                flag = false
                // An empty id skips this route and goes straight to the fallback. With id "123",
                // buildOpenUrl gives "openurl:123", which openRoute turns into
                // "/Wind/openurl:123".
                if (jumpId.length > 0) {
                    val request =
                        JumpFactory.newOpenUrlJump(buildOpenUrl(jumpId)) {
                            applyOpenUrlBundle(
                                bundle,
                                it
                            )
                        }
                    request.openType = jumpFrom
                    flag = JumpInterceptors.dispatcher.dispatchWithPath(context, request)
                }
                // If the id route was not dispatched, the jump is retried with the generic
                // "openurl" path, which becomes "/Wind/openurl".
                if (!flag) {
                    val request =
                        JumpFactory.newOpenUrlJump("openurl") {
                            applyFallbackBundle(
                                bundle,
                                it
                            )
                        }
                    request.openType = jumpFrom
                    flag = JumpInterceptors.dispatcher.dispatchWithPath(context, request)
                }
            }

            "extends" -> {
                // With an empty path, routerPathOrId is "" and the extends data travels only in
                // the bundle.
                val request = JumpFactory.newPageJump("") { applyExtendsBundle(bundle, it) }
                request.openType = jumpFrom
                flag = JumpInterceptors.dispatcher.dispatchWithFunction(context, request)
            }

            else -> {
                flag = false
            }
        }
        return flag
    }

    fun jumpWithCallback(
        context: Context,
        agreementJumpType: String,
        data: String,
        func: ValueReceiver<Bundle>
    ): Boolean {
        val bundle = Bundle()
        func.accept(bundle)

        var isJump: Boolean
        // Any Throwable from parsing or dispatch is logged and reported as no jump.
        try {
            isJump = dispatchJump(context, agreementJumpType, data, bundle)
        } catch (e: Throwable) {
            Logger.getInstance().logInfo("pagejump", e.stackTraceToString())
            isJump = false
        }
        return isJump
    }

    /**
     * Keys are tried in the order functionid, Id, id, and the first non-empty one wins; optString
     * yields "" for a missing key. For {"Id":"7"} the result is "7", and invalid JSON gives "".
     */
    fun parseJumpId(data: String): String {
        val jsonObject: JSONObject
        try {
            jsonObject = JSONObject(data)
        } catch (e: Exception) {
            Logger.getInstance().logInfo("jump", "parseJumpId not find >> data = $data")
            return ""
        }
        var functionId = jsonObject.optString("functionid")
        if (TextUtils.isEmpty(functionId)) {
            functionId = jsonObject.optString("Id")
        }
        if (TextUtils.isEmpty(functionId)) {
            functionId = jsonObject.optString("id")
        }
        // The numeric check only logs; a non-numeric id is still returned unchanged.
        try {
            functionId.toLong()
        } catch (e: java.lang.Exception) {
            Logger.getInstance().logInfo("jump", "parseJumpId not find >> data = $data")
        }
        return functionId
    }

    /**
     * Operate is matched ignoring case. pagejump and pagejumpnew map to "pagejump", and openurl
     * and presenturl map to "openurl". Any other operate maps to "extends" only when extends is
     * non-empty; otherwise, or on invalid JSON, the result is null.
     */
    fun parseAgreement(functionStr: String): Triple<String, String, String?>? {
        parseJson(functionStr)?.let {
            val operate = it.optString("operate")
            val jumpData = it.optString("data", "")
            val extends = it.optString("extends", "")
            if ("pagejump".equals(operate, true) || "pagejumpnew".equals(operate, true)) {
                return Triple("pagejump", jumpData, extends)
            }
            if ("openurl".equals(operate, true) || "presenturl".equals(operate, true)) {
                return Triple("openurl", jumpData, extends)
            }
            if (!TextUtils.isEmpty(extends)){
                return Triple("extends",jumpData,extends)
            }
        }
        return null
    }

    fun jumpFromData(
        context: Context?,
        functionStringify: String?,
        jumpFrom: String,
        func: ValueReceiver<Bundle>
    ): Boolean {
        var isJump = false
        if (context != null && functionStringify != null) {
            parseAgreement(functionStringify)?.run {
                val bundle = Bundle()
                bundle.putString("data", second)
                bundle.putString("extends", third)
                bundle.putString("jumpFrom", jumpFrom)
                // Runs after the defaults are set, so func can override data, extends or jumpFrom.
                // dispatchJump still rewrites data from the parsed triple.
                func.accept(bundle)
                isJump = dispatchJump(context, first, second, bundle)
            }
        }
        return isJump

    }
}
