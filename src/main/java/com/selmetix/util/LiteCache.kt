package com.selmetix.util

import android.text.TextUtils
import app.bridge.AppInitializer
import com.blankj.utilcode.util.CacheDiskUtils
import app.log.LogHelper
import app.util.JsonUtil
import java.io.File
import java.io.Serializable

/** A cache helper class, helper to save some json string data. */
object LiteCache {

  private const val TAG = "LiteCache"

  /**
   * Built on first use of this object, so AppInitializer must already hold the app.
   */
  private val instance = CacheDiskUtils.getInstance(File(AppInitializer.getApp().filesDir, "LiteCache"))

  /**
   * To get cache by a key.
   *
   * @param key key string.
   * @return json string saved. return null if got nothing.
   */
  @JvmStatic
  fun getCache(key: String): String? {
    // Read failures count as a miss and, unlike the other methods, are not logged.
    return try {
      instance.getString(key)
    } catch (e: Exception) {
      null
    }
  }

  /**
   * To get object cache by a class key.
   *
   * @param key class key string.
   * @param clz class which need to get.
   * @return real object object saved. return null if got nothing.
   */
  @JvmStatic
  fun <T : Serializable> getCacheObject(key: String, clz: Class<T>): T? {
    return try {
      // Only an exact class match is returned; a stored subclass of clz gives null.
      val obj = instance.getSerializable(key)
      // Unsafe cast, may has problems
      if (obj?.javaClass == clz) obj as T else null
    } catch (e: Exception) {
      LogHelper.error(TAG, e.stackTraceToString())
      null
    }
  }

  /**
   * To get cache list by a key.
   *
   * @param key key string.
   * @param clz primitive class need to get.
   * @return primitive class objects list saved. return null if got nothing.
   */
  @JvmStatic
  fun <T> getCacheList(key: String, clz: Class<T>): List<T>? {
    return try {
      val content = instance.getString(key)
      // Missing or empty content gives null, not an empty list; bad JSON lands in the catch.
      if (!TextUtils.isEmpty(content)) JsonUtil.fromJsonList(content, clz) else null
    } catch (e: Exception) {
      LogHelper.error(TAG, e.stackTraceToString())
      null
    }
  }

  /**
   * To save a string into cache.
   *
   * @param key key string.
   * @param data data to save.
   */
  @JvmStatic
  fun saveCache(key: String, data: String?) {
    try {
      // Failures are only logged, so callers cannot tell whether the write happened.
      instance.put(key, data)
    } catch (e: Exception) {
      LogHelper.error(TAG, e.stackTraceToString())
    }
  }

  /**
   * To save an object into cache with a class key.
   *
   * @param key class key string.
   * @param data java object which implements Serializable.
   */
  @JvmStatic
  fun saveCacheObject(key: String, data: Serializable) {
    try {
      LogHelper.info(
        TAG,
        "Save cache object key is: " +
          key +
          ", value class is: " +
          data.javaClass
      )
      // The info line above is logged before the write, even if the write then fails.
      instance.put(key, data)
    } catch (e: Exception) {
      LogHelper.error(TAG, e.stackTraceToString())
    }
  }

  /**
   * To save a list of primitive class objects into cache with a key.
   *
   * @param key key string.
   * @param data list contains only one primitive class objects.
   */
  @JvmStatic
  fun saveCacheList(key: String, data: List<Any?>) {
    try {
      // Stored as JSON text, so read it back with getCacheList and the element class.
      instance.put(key, JsonUtil.toJson(data))
    } catch (e: Exception) {
      LogHelper.error(TAG, e.stackTraceToString())
    }
  }

  /**
   * Delete a cache object by key string.
   *
   * @param key key.
   * @return true if success.
   */
  @JvmStatic
  fun deleteCache(key: String): Boolean {
    // Not wrapped in try, so any exception here reaches the caller.
    return instance.remove(key)
  }
}
