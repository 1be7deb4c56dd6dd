/*
 * Holds one navigation request: the raw path or id, an ARouter Postcard, an optional
 * NavigationCallback and an open type string. openPage or openRoute must run with a usable path
 * before postcard or routerPathOrId is read, because both are lateinit and stay unset when the
 * path is rejected. Each builder returns this, so calls can be chained.
 */
package app.jump.router

import app.callback.ValueReceiver
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.callback.NavigationCallback
import com.alibaba.android.arouter.launcher.ARouter
import com.selmetix.init.jump.interceptor.JumpInterceptors

open class JumpRequest {
    val dispatcher = JumpInterceptors.dispatcher

    lateinit var postcard: Postcard
    var callback: NavigationCallback? = null
    /**
     * Defaults to "other"; dispatchJump replaces it with the jumpFrom value.
     */
    var openType:String = "other"

    lateinit var routerPathOrId : String

    fun openPage(path: String?, onPostcard: ValueReceiver<Postcard>?):JumpRequest {
        path ?: return this
        routerPathOrId = path
        postcard = Postcard()
        onPostcard?.accept(postcard)
        return this
    }

    fun openRoute(path: String?, onPostcard: ValueReceiver<Postcard>?):JumpRequest {
        if (path.isNullOrEmpty()) return this
        routerPathOrId = path!!
        // For example "home" becomes "/home" and then "/Wind/home". "a/b" becomes "/a/b" and is
        // kept as it is.
        var path2 = if(path.startsWith("/")) path else "/$path"
        // A single-segment path gets the default group prefix
        if (path2.lastIndexOf("/")==0){
            path2 = "/Wind$path2"
        }
        postcard = ARouter.getInstance().build(path2)
        onPostcard?.accept(postcard)
        return this
    }

    fun withOpenType(openType: String): JumpRequest {
        this.openType = openType
        return this
    }

}
