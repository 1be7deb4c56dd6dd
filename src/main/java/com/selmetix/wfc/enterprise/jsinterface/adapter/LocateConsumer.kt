/*
 * Receives the location permission result and reports back to the page by evaluating a
 * getLocationInfoCallBack call through the task's callback. When permission is granted, it reads a
 * location from the task's activity and fills a LocationInfo. When permission is denied, it shows
 * a toast and sends only the permission status. Both the id and the JSON are escaped with jsString
 * before they are placed in quotes.
 */
package com.selmetix.wfc.enterprise.jsinterface.adapter

import android.widget.Toast

import com.selmetix.wfc.enterprise.models.LocationInfo
import com.selmetix.wfc.enterprise.utils.JsonUtils
import com.selmetix.wfc.enterprise.utils.getLocation
import com.selmetix.wfc.enterprise.utils.ToastTool

import io.reactivex.functions.Consumer

internal class LocateConsumer(private val task: LocateRunnable) :
    Consumer<Boolean> {
    override fun accept(granted: Boolean) {
        if (granted) {
            val location = getLocation(task.imp.activity)
            val locationInfo = LocationInfo()
            // locatepermission is "1" when coordinates are present and "2" when permission was
            // granted but getLocation returned null. The denial branch sets it to "0".
            if (location != null) {
                locationInfo.latitude = "" + location.latitude
                locationInfo.longitude = "" + location.longitude
                locationInfo.locatepermission = "1"
            } else {
                locationInfo.locatepermission = "2"
            }
            val sb =
                StringBuilder("javascript:_shellObj_.getLocationInfoCallBack(")
                    .append("'")
                    .append(jsString(task.id))
                    .append("'")
                    .append(",")
                    .append("'")
                    .append(jsString(JsonUtils.toJson(locationInfo)))
                    .append("'")
                    .append(")")
            // The task id is the first argument, so the reply carries the id of the request that
            // asked for it.
            task.imp.callback.callbackJsFun(sb.toString())
        } else {
            ToastTool.showToast(
                "请授予位置定位权限",
                Toast.LENGTH_SHORT
            )

            // 返回权限给前端
            val locationInfo = LocationInfo()
            locationInfo.locatepermission = "0"
            val sb =
                StringBuilder("javascript:_shellObj_.getLocationInfoCallBack(")
                    .append("'")
                    .append(jsString(task.id))
                    .append("'")
                    .append(",")
                    .append("'")
                    .append(jsString(JsonUtils.toJson(locationInfo)))
                    .append("'")
                    .append(")")
            task.imp.callback.callbackJsFun(sb.toString())
        }
    }

    private fun jsString(value: String?): String {
        val text = value ?: "null"
        val sb = StringBuilder(text.length)
        for (c in text) {
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9') {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c - '\u0000'))
            }
        }
        return sb.toString()
    }
}
