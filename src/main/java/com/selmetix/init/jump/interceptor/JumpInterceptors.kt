/*
 * Routes jump requests first through interceptors, any of which can block a jump, then through
 * jump factories, which are asked in turn until one reports success. init puts a built-in
 * repeat-jump blocker at the head of the interceptor list and loads the factories and any further
 * interceptors on IO threads. The loaded results are appended in onSuccess, so a dispatch that
 * arrives earlier sees only the built-in interceptor and no factories. Each factory gets the
 * shared jumpConfigs list; a request whose key matches an entry starts an activity from that entry
 * instead of asking the factory.
 */
package com.selmetix.init.jump.interceptor

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.util.Log
import app.startup.ActivityStack
import app.jump.router.JumpRequest
import app.jump.BundleHolder
import app.jump.JumpResult
import app.jump.LazyResult
import app.startup.ServiceLoader
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.log.log1.Logger
import com.selmetix.sky.utils.ExceptionUtils

/**
 * Routes jump requests through the registered interceptors and jump factories.
 */
object JumpInterceptors {
    private var initialized = false

    private val factories: MutableList<IJumpFactory> = ArrayList()

    private val interceptors: MutableList<IJumpInterceptor> = ArrayList()

    /**
     * Handed to each loaded factory through configJumpMeta and searched by key on every dispatch.
     */
    private var jumpConfigs: MutableList<LazyResult<out JumpResult>> = ArrayList()

    /**
     * 防止重复初始化
     */
    fun init() {
        // Returns early only once factories are loaded; a call before the background load
        // finishes, or after it found none, runs the whole setup again.
        if (initialized && factories.size != 0) {
            return
        }
        initialized = true
        //---- fast jump interceptor
        interceptors.add(0, object : IJumpInterceptor {
            private val MIN_INTERVAL = 800L
            // Shared by both methods, so a path and a function id with the same text count as the
            // same target.
            var lastJump = "" to 0L
            override fun jumpWithFunction(
                context: Context,
                functionID: String,
                openType: String,
                bundle: BundleHolder
            ): Boolean {
                val now = SystemClock.elapsedRealtime()
                // Blocks the same target within 800 ms of its last allowed jump. With jumps to one
                // id at 1000, 1500 and 1800 ms, the second is blocked and the third passes and
                // resets the time; a blocked jump leaves the timestamp unchanged.
                if (lastJump.first != functionID || now - lastJump.second >= MIN_INTERVAL) {
                    lastJump = functionID to now
                    return false
                }

                return true
            }

            override fun jumpWithPath(
                context: Context,
                path: String,
                openType: String,
                bundle: BundleHolder
            ): Boolean {
                val now = SystemClock.elapsedRealtime()
                if (lastJump.first != path || now - lastJump.second >= MIN_INTERVAL) {
                    lastJump = path to now
                    return false
                }
                return true
            }

            override fun getName(): String = "FastJumpInterceptor"

            override fun priority(): Int = 10
        })

        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<List<IJumpFactory>>() {
            override fun doInBackground(): List<IJumpFactory> {
                val temp = ServiceLoader.loadServiceList(IJumpFactory::class.java)
                // Ascending sort, so a lower priority() value is asked first.
                if (temp.size > 1) {
                    temp.sortBy { it.priority() }
                }
                return temp
            }

            override fun onSuccess(result: List<IJumpFactory>) {
                factories.addAll(result)
                factories.forEach {
                    it.configJumpMeta(jumpConfigs)
                }
            }
        })

        ThreadUtils.executeByIo(object : ThreadUtils.SimpleTask<List<IJumpInterceptor>>() {
            override fun doInBackground(): List<IJumpInterceptor> {
                val temp = ServiceLoader.loadServiceList(IJumpInterceptor::class.java)
                if (temp.size > 1) {
                    temp.sortBy { it.priority() }
                }
                return temp
            }

            override fun onSuccess(result: List<IJumpInterceptor>) {
                // Appended after the built-in interceptor and sorted only among themselves.
                interceptors.addAll(result)
            }
        })

    }

    val dispatcher = Dispatcher()

    class Dispatcher {
        // Builds an intent restricted to this app's package with the request extras, then the
        // config result's bundle, so on equal keys the config's value wins. It starts from the top
        // activity if there is one, else from the given context; any throwable, a null result
        // included, is logged and gives false.
        private fun jumpByConfig(context: Context, config: LazyResult<out JumpResult>, holder: BundleHolder): Boolean {
            try {
                val result = config.value
                val top = ActivityStack.getTopActivity()
                val intent = Intent()
                intent.setPackage(context.packageName)
                intent.putExtras(holder.bundle)
                intent.putExtras(result!!.getBundle())
                (top ?: context).startActivity(intent)
            } catch (e: Throwable) {
                Logger.getInstance().logInfo("jump", "${config.key} 配置跳转异常e=" + Log.getStackTraceString(e))
                e.printStackTrace()
                return false
            }
            return true
        }

        // Returns true when an interceptor blocks the request (after onInterrupt is called) or
        // when a factory handles it; otherwise, or on any throwable, it returns false. Every
        // factory that is tried gets before and after calls around its attempt.
        fun dispatchWithFunction(context: Context, route: JumpRequest): Boolean {
            try {
                // One holder is shared by every interceptor and factory, so changes made by one
                // are seen by the next.
                val info = BundleHolder(route.postcard.extras)
                interceptors.forEach {
                    if (it.jumpWithFunction(context, route.routerPathOrId, route.openType, info)) {
                        Logger.getInstance().logInfo("jump", " 被拦截器${it.name}拦截 >> functionId = ${route.routerPathOrId}")
                        route.callback?.onInterrupt(route.postcard)
                        return true
                    }
                }
                factories.forEach {
                    it.before(route.routerPathOrId, info)
                    //skip 配置内部跳转
                    val config = jumpConfigs.firstOrNull { it.key == route.routerPathOrId }
                    val handled = if (config == null) {
                        it.processWithFucId(context, route.routerPathOrId, route.openType, info)
                    } else {
                        jumpByConfig(context, config, info)
                    }
                    it.after(route.routerPathOrId, info)
                    if (handled) {
                        Logger.getInstance().logInfo("jump", "跳转模块${it.javaClass}执行跳转成功 >> functionId = ${route.routerPathOrId}")
                        return true
                    }

                }
            } catch (throwable: Throwable) {
                Logger.getInstance().logInfo("jump", "funcId=${route.routerPathOrId}, err=${ExceptionUtils.toString(throwable, 6)}")
            }
            return false
        }

        // Same flow as dispatchWithFunction, but using the path methods of interceptors and
        // factories.
        fun dispatchWithPath(context: Context, route: JumpRequest): Boolean {
            try {
                val info = BundleHolder(route.postcard.extras)
                interceptors.forEach {
                    if (it.jumpWithPath(context, route.routerPathOrId, route.openType, info)) {
                        Logger.getInstance().logInfo("jump", " 被拦截器${it.name}拦截 >> path = ${route.routerPathOrId}")
                        route.callback?.onInterrupt(route.postcard)
                        return true
                    }
                }

                factories.forEach {
                    it.before(route.routerPathOrId, info)
                    val config = jumpConfigs.firstOrNull { it.key == route.routerPathOrId }
                    val handled = if (config == null) {
                        it.processWithPath(context, route.routerPathOrId, route.openType, info)
                    } else {
                        jumpByConfig(context, config, info)
                    }

                    it.after(route.routerPathOrId, info)
                    if (handled) {
                        Logger.getInstance().logInfo("jump", "跳转模块${it.javaClass}执行跳转成功  >> path = ${route.routerPathOrId}")
                        return true
                    }
                }
            } catch (throwable: Throwable) {
                Logger.getInstance().logInfo("jump", ExceptionUtils.toString(throwable, 6))
            }

            return false
        }
    }
}
