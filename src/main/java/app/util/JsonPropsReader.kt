package app.util

import app.assets.AssetUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.Utils
import java.util.concurrent.ConcurrentHashMap

/**
 * 读取 assets 中的 JSON 配置（如 SystemProps.json），按文件缓存；缺少的项取默认值。
 */
object JsonPropsReader {

    private val cache = ConcurrentHashMap<String, JSONObject>()

    private fun props(fileName: String): JSONObject = cache.getOrPut(fileName) {
        try {
            JSON.parseObject(AssetUtils.readAssetText(fileName, Utils.getApp())) ?: JSONObject()
        } catch (e: Exception) {
            JSONObject()
        }
    }

    fun getBoolean(fileName: String, key: String, defValue: Boolean): Boolean =
        props(fileName).getBoolean(key) ?: defValue

    fun <T> getValue(fileName: String, key: String, cls: Class<T>, defValue: T): T =
        props(fileName).getObject(key, cls) ?: defValue
}
