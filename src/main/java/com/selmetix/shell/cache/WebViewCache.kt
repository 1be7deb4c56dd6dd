/*
 * Keeps a deque of pre-built ShellWebViews for each factory, so screens can take a ready WebView
 * instead of building one. Registered factories start with an empty deque, which main-thread idle
 * handlers then fill. getWebView removes a view from the head, prepareWebView leaves it at the
 * head, and releaseWebView appends a reset or fresh view at the tail until the factory's maximum
 * is reached. The isEnableWebViewCache flag gates every path and is switched off after repeated
 * load failures. A lifecycle callback also preloads a URL when a config-setting activity is
 * started.
 */
package com.selmetix.shell.cache

import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.os.Bundle
import android.os.Looper
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.init.InitManager
import app.startup.ActivityLifecycleCallbacks
import app.trace.log.LogCacheManager
import app.util.ListUtil
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.init.component.ActivityLifecycle
import com.selmetix.shell.ShellInit
import com.selmetix.shell.ShellWebView

object WebViewCache {
    /**
     * This count only ever increases; nothing here resets it.
     */
    private var loadFailedCount = 0

    /**
     * Keys depend on the factory's equals and hashCode. mutableMapOf keeps insertion order, so
     * getFactoryByType returns the earliest registered factory for a given type.
     */
    private val cacheWebViewMap: MutableMap<WebViewFactory<*>, ArrayDeque<ShellWebView>> = mutableMapOf()

    const val DEFAULT_CACHED_WEBVIEW_MAX_NUM = 3

    init {
        ActivityLifecycle.instance.addLifecycleCallback(object : ActivityLifecycleCallbacks() {
            // Every path returns false; the callback only observes launches.
            override fun startActivityForResult(context: Context, intent: Intent, requestCode: Int, options: Bundle?): Boolean {
                val isOldConfig = intent.component?.className?.contains("ConfigSettingActivity") ?: false

                // Execution continues only if the target class name contains ConfigSettingActivity
                // or NewsDetailExtendActivity, the class is the info activity, or the action is
                // one of the three listed. Every other launch returns here.
                if (!isOldConfig) {
                    val isNewConfig = intent.component?.className?.contains("com.selmetix.infoimpl.activity.WindInfoActivity") ?: false
                    if (!isNewConfig && intent.action != "wind.android.ConfigSettingActivity" && intent.action != "com.selmetix.infoimpl.activity.WindInfoActivity"
                        && intent.action != "wind.android.selfstocknews.news.activity.NewsDetailExtendActivity"
                    ) {
                        val isNewsActivity = intent.component?.className?.contains("NewsDetailExtendActivity") ?: false
                        if (!isNewsActivity) {
                            return false
                        }
                    }
                }

                LogCacheManager.newBuilder("WebView").apply {
                    setLimit(1)
                    setTimeoutMillis(3000)
                    log("\u70b9\u51fb\u5f00\u59cb", " >>>>>")
                }

                // Only config-setting launches, matched by class name or by action, go on to
                // preload. News and info launches stop after logging.
                val isConfig = intent.component?.className?.contains("ConfigSettingActivity") ?: false
                val isAction = intent.action == "wind.android.ConfigSettingActivity"
                if (isConfig || isAction) {
                    intent.putExtra("activity_animation_type", -1)
                    // Posted to the UI thread. The preload reads the intent's stock_commom_url
                    // extra there and loads it when it is present.
                    ThreadUtils.runOnUiThread {
                        if (ShellInit.getShellConfig().isEnablePreLoadUrl) {
                            // isRemove is false, so the preloaded view stays at the head of the
                            // shell factory's deque. The next getWebView call for that factory
                            // removes and returns this same instance.
                            prepareWebView(ShellInit.SHELL_FACTORY, InitManager.appContext, true).apply {
                                intent.getStringExtra("stock_commom_url")?.let { loadUrl(it) }
                            }
                        }
                    }
                }
                return false
            }
        })
    }

    private fun <T : ShellWebView> createWebView(
        cacheFactory: WebViewFactory<T>,
        context: Context,
        isMockContext: Boolean,
    ): T {
        // The wrapper lets getWebView and releaseWebView swap the base context later. A view built
        // on the app context can then serve an activity and afterwards go back to the cache.
        val realContext = if (isMockContext) MutableContextWrapper(context) else context
        return cacheFactory.createWebView(realContext)
    }

    /**
     * Takes a WebView from the factory's cache, creating one when the cache is empty or disabled.
     * With [isRemove] the WebView leaves the cache, otherwise it stays at its head.
     */
    private fun <T : ShellWebView> getCacheWebView(
        factory: WebViewFactory<T>,
        context: Context,
        isRemove: Boolean,
        isMockContext: Boolean,
    ): T {
        // With caching off nothing is stored, so every call builds a new instance, even when
        // isRemove is false.
        if (!ShellInit.getShellConfig().isEnableWebViewCache) {
            return createWebView(factory, context, isMockContext)
        }

        // Creates the deque on first use for factories that were never registered, so later
        // releases of that type can find a key.
        var cacheQueue = cacheWebViewMap[factory]
        if (cacheQueue == null) {
            cacheQueue = ArrayDeque<ShellWebView>()
            cacheWebViewMap[factory] = cacheQueue
        }
        val shellWebView: T = if (isRemove) {
            if (ListUtil.isEmpty(cacheQueue)) {
                createWebView(factory, context, isMockContext)
            } else {
                // The cast holds because each deque is filled only by its own factory's
                // createWebView or by releaseWebView with a view whose class equals that factory's
                // type.
                cacheQueue.removeFirst() as T
            }
        } else {
            if (ListUtil.isEmpty(cacheQueue)) {
                // Example: for an empty deque, one new view is put at the head and returned. A
                // second call then returns that same instance.
                cacheQueue.addFirst(createWebView(factory, context, isMockContext))
            }
            cacheQueue.first() as T
        }
        return shellWebView
    }

    private fun <T : ShellWebView> getFactoryByType(type: Class<T>): WebViewFactory<T>? {
        val array = cacheWebViewMap.keys.iterator()
        while (array.hasNext()) {
            val factory = array.next()
            // Matching uses the exact class, so an instance of a subclass of the factory's type
            // finds no factory and its release is dropped.
            if (type == factory.getType()) return factory as WebViewFactory<T>
        }
        return null
    }

    /**
     * Fills the factory's cache up to its maximum while the main thread is idle.
     */
    private fun initWebViewCacheForFactory(factory: WebViewFactory<*>) {
        if (!ShellInit.getShellConfig().isEnableWebViewCache) {
            return
        }
        // The handler is bound to the calling thread's looper and runs once, because it returns
        // false. In that single idle slot it fills the deque completely: with a maximum of 3 and
        // an empty deque it builds three WebViews.
        Looper.myQueue().addIdleHandler {
            var cacheQueue = cacheWebViewMap[factory]
            if (cacheQueue == null) {
                cacheQueue = ArrayDeque<ShellWebView>()
                cacheWebViewMap[factory] = cacheQueue
            }
            while (cacheQueue.size < factory.getCacheMaxCount()) {
                cacheQueue.addLast(createWebView(factory, InitManager.appContext, true))
            }
            false
        }
    }

    /**
     * Returns a cached WebView detached from any parent when called on the main thread with the cache
     * enabled, otherwise a newly created one.
     */
    fun <T : ShellWebView> getWebView(context: Context, factory: WebViewFactory<T>, isMockContext: Boolean): T {
        // When called off the main thread, or with caching off, the view is built directly with
        // the given context and the cache is not touched.
        if (!(Looper.getMainLooper() == Looper.myLooper() && ShellInit.getShellConfig().isEnableWebViewCache)) {
            return createWebView(factory, context, isMockContext)
        }
        val webView: T = getCacheWebView(factory, context, true, isMockContext)
        val currentContext = webView.context
        // Views built with a mock context get the caller's context as their base. A view built
        // without the wrapper keeps its original context.
        if (currentContext is MutableContextWrapper) {
            currentContext.baseContext = context
        }

        // A cached view may still be attached to an earlier parent. It is detached first because
        // addView rejects a child that already has a parent.
        if (webView.parent != null) {
            (webView.parent as ViewGroup).removeView(webView)
        }
        return webView
    }

    /**
     * Gets a WebView and adds it to [parentView].
     */
    fun <T : ShellWebView> getWebViewAddToParent(context: Context, parentView: ViewGroup, factory: WebViewFactory<T>, isMockContext: Boolean): T {
        val shellWebView: T = getWebView(context, factory, isMockContext)
        parentView.addView(shellWebView)
        return shellWebView
    }

    /**
     * Counts a failed load; from the fourth failure on the cache is turned off.
     */
    fun increaseFailed() {
        loadFailedCount++
        if (loadFailedCount >= 4) {
            ShellInit.getShellConfig().isEnableWebViewCache = false
        }
    }

    fun initWebViewCacheForFactories() {
        if (!ShellInit.getShellConfig().isEnableWebViewCache) {
            return
        }
        // Unlike initWebViewCacheForFactory, each run adds at most one WebView per factory.
        // Several calls are needed to reach the maximum.
        Looper.myQueue().addIdleHandler {
            cacheWebViewMap.forEach {
                val cacheQueue = it.value
                if (cacheQueue.size < it.key.getCacheMaxCount()) {
                    cacheQueue.addLast(createWebView(it.key, InitManager.appContext, true))
                }
            }
            false
        }
    }

    /**
     * Prepares a WebView that stays in the cache.
     * [isMockContext]: wraps the context in a [MutableContextWrapper] so it can be replaced later.
     */
    fun <T : ShellWebView> prepareWebView(factory: WebViewFactory<T>, context: Context, isMockContext: Boolean): T {
        return getCacheWebView(factory, context, false, isMockContext)
    }

    /**
     * Registers a factory with an empty cache and starts filling it.
     */
    fun registerCacheFactory(cacheFactory: WebViewFactory<*>) {
        // Registering an equal factory again replaces its deque with an empty one, which discards
        // any cached views.
        cacheWebViewMap[cacheFactory] = ArrayDeque()
        if (ShellInit.getShellConfig().isEnableWebViewCache) {
            initWebViewCacheForFactory(cacheFactory)
        }
    }

    /**
     * Resets the WebView and puts it, or a fresh one, back into its factory's cache.
     */
    fun releaseWebView(webView: ShellWebView) {
        // Releases from other threads, or while caching is off, are ignored: the view is neither
        // reset nor cached.
        if (!(Looper.getMainLooper() == Looper.myLooper() && ShellInit.getShellConfig().isEnableWebViewCache)) {
            return
        }
        // runCatching swallows failures from reset or from detaching, so the view is still offered
        // back to the cache below.
        runCatching {
            webView.reset()
            if (webView.parent != null) {
                (webView.parent as ViewGroup).removeView(webView)
            }
            // Pointing the wrapper back at the application context means the cached view no longer
            // holds the context it was released from.
            if (webView.context is MutableContextWrapper) {
                (webView.context as MutableContextWrapper).baseContext = InitManager.appContext
            }
        }
        LogCacheManager.log("WebView","releaseWebView")
        val factory: WebViewFactory<*>? = getFactoryByType(webView.javaClass)
        if (factory == null) {
            return
        } else {
            val cacheQueue = cacheWebViewMap[factory]
            // If the deque is missing or full, the released view is dropped; for example, with a
            // maximum of 3 and size 3 nothing is added. Otherwise isRepeatUseWebView decides
            // whether the same instance is queued or a new one built on the app context.
            if (cacheQueue != null && cacheQueue.size < factory.getCacheMaxCount()) {
                val newWebView = if (ShellInit.getShellConfig().isRepeatUseWebView) {
                    webView
                } else {
                    createWebView(factory, InitManager.appContext, true)
                }
                cacheQueue.addLast(newWebView)
            }
        }
    }

    /**
     * Builds a WebView and releases it back to the cache when the bound lifecycle is destroyed.
     */
    class Binder<T : ShellWebView>(val context: Context, val factory: WebViewFactory<T>) {
        private var parentView: ViewGroup? = null
        private var view: T? = null

        fun addToParent(parent: ViewGroup): Binder<T> {
            parentView = parent
            return this
        }

        /**
         * The observer reads view only at ON_DESTROY, so it can be attached before build. If build
         * never ran, nothing is released.
         */
        fun bindLifecycle(lifecycle: Lifecycle?): Binder<T> {
            lifecycle?.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (Lifecycle.Event.ON_DESTROY === event) {
                        view?.run { releaseWebView(this) }
                        lifecycle.removeObserver(this)
                    }
                }
            })
            return this
        }

        fun build(): T {
            // Always asks for a mock context, so that on release the base context can be swapped
            // back to the app context.
            view = if (parentView == null) getWebView(context, factory, true) else
                getWebViewAddToParent(context, parentView!!, factory, true)
            return view!!
        }
    }
}
