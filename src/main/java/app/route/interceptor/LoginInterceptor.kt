/*
 * Route interceptor at priority 1 that lets routes through unless their extra value is 10086. In
 * that case SkyProcessor.isLoginValid() decides between continuing and interrupting.
 */
package app.route.interceptor

import android.content.Context
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Interceptor
import com.alibaba.android.arouter.facade.callback.InterceptorCallback
import com.alibaba.android.arouter.facade.template.IInterceptor
import com.selmetix.sky.SkyProcessor

@Interceptor(priority = 1, name = "login")
class LoginInterceptor : IInterceptor {
    override fun process(postcard: Postcard?, callback: InterceptorCallback?) {
        // A null postcard calls neither onContinue nor onInterrupt.
        if (postcard != null) {
            if (postcard.extra != 10086) {
                callback?.onContinue(postcard)
            } else {
                if (SkyProcessor.isLoginValid()) {
                    callback?.onContinue(postcard)
                } else {
                    // Interrupts with no exception attached.
                    callback?.onInterrupt(null)
                }
            }
        }
    }
    override fun init(context: Context?) {}
}
