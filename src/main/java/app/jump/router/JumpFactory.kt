/*
 * Thin entry points that build JumpRequest objects for page ids or route paths, and pass
 * data-driven jumps straight to JumpRouter.jumpFromData.
 */
package app.jump.router

import android.content.Context
import android.os.Bundle
import app.callback.ValueReceiver
import com.alibaba.android.arouter.facade.Postcard

object JumpFactory {
    fun newPageJump(path: String?, onPostcard: ValueReceiver<Postcard>?) =
        JumpRequest().openPage(path, onPostcard)

    /**
     * Unlike newPageJump, this builds the postcard through ARouter from a normalized path.
     */
    fun newOpenUrlJump(path: String?, onPostcard: ValueReceiver<Postcard>?) =
        JumpRequest().openRoute(path, onPostcard)

    fun jump(
        context: Context?,
        data: String?,
        jumpFrom: String,
        func: ValueReceiver<Bundle>
    ) = JumpRouter.jumpFromData(context,data, jumpFrom, func)

}
