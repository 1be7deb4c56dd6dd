package app.login2

import android.app.Activity
import com.alibaba.fastjson.JSONObject
import com.selmetix.enterprise.R
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.protocol.processor.IRequestCall
import com.selmetix.sky.protocol.processor.RequestBundle
import com.selmetix.wfc.enterprise.dialog.LoadingDialog
import com.selmetix.wfc.enterprise.login.ByteArrayResp
import com.selmetix.wfc.enterprise.login.GelBaseGrantParam
import app.startup.ActivityStack
import app.log.LogHelper
import app.net.ServerNameHolder
import app.quote.util.FormatUtils
import app.util.JsonUtil
import java.util.Calendar
import java.util.TimeZone

/**
 * Checks whether the current user holds any of three product rights and grants a basic package
 * when none is held, reporting the outcome through callbacks. A loading dialog is shown only while
 * a grant request is in flight.
 */
object RightsChecker {
    /**
     * Shared by every call. It is created lazily against the activity passed to showLoading and
     * set back to null on hide, so the next show builds a new dialog for whichever activity is
     * then on top.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * The order matters because the query response is read as one byte per code, and its length
     * must equal this array's size.
     */
    private val productCodes = arrayOf("EQ_APL_GEL_BS", "EQ_APL_GEL_VIP", "EQ_APL_GEL_SVIP")

    /**
     * Returns the backing array itself, so writing into the result changes the codes that
     * checkProductRight sends.
     */
    fun getProductCodes(): Array<String> {
        return productCodes
    }

    fun getYesterdayTime(): String {
        val calendar = Calendar.getInstance()
        // Field 5 is Calendar.DAY_OF_MONTH. Because the default calendar is lenient, day 1 minus
        // one rolls back to the last day of the previous month.
        calendar.set(5, calendar.get(5) - 1)
        val formatPattern = FormatUtils.formatPattern(
            calendar.time,
             "yyyy-MM-dd HH:mm:ss",
             TimeZone.getDefault()
         )
        return formatPattern
    }

    /**
     * Replaces the message for known codes: -100 system error, -3 duplicate record, -2 product
     * package missing, -1 user missing. Any other code keeps the message given by the caller.
     */
    private fun dispatchError(errorCode: Int, callback: ProductRightCallback, msg: String) {
        if (errorCode != -100) {
            if (errorCode != -3) {
                when (errorCode) {
                    -2 -> callback.onError(errorCode, "产品包不存在")
                    -1 -> callback.onError(errorCode, "用户不存在")
                    else -> callback.onError(errorCode, msg)
                }
            } else {
                callback.onError(errorCode, "记录重复")
            }
        } else {
            callback.onError(errorCode, "系统错误")
        }
    }

    private fun showLoading(activity: Activity) {
        // No dialog is created or shown for an activity that is already finishing.
        if (activity.isFinishing) return
        if (loadingDialog == null) {
            loadingDialog =
                LoadingDialog(activity, R.style.CustomProgressDialog)
        }
        // The isShowing check keeps repeated calls from showing the same dialog twice.
        if (!loadingDialog!!.isShowing && !activity.isFinishing) {
            loadingDialog!!.show()
        }
    }

    private fun hideLoading(activity: Activity) {
        if (loadingDialog == null) return
        if (loadingDialog!!.isShowing) {
            loadingDialog!!.dismiss()
        }
        loadingDialog = null
    }

    /**
     * Can be called from any thread; the dialog work is posted to the top activity's UI thread.
     */
    fun showLoadingOnUiThread() {
        val activity=ActivityStack.getTopActivity()
        if (activity.isFinishing) return
        activity.runOnUiThread(Runnable { showLoading(activity) })
    }

    fun hideLoadingOnUiThread() {
        val activity=ActivityStack.getTopActivity()
        activity.runOnUiThread(Runnable { hideLoading(activity) })
    }

    /**
     * Sends the user id with all product codes. The reply goes to RightsQueryCallback, which
     * either succeeds directly or falls through to grantBasicRight. No loading dialog is shown for
     * this query.
     */
    fun checkProductRight(iCheckProductRight: ProductRightCallback) {
        RightsQueryRequest().setAppClass(1078).setCommandId(4351)
            .setListener(RightsQueryCallback(iCheckProductRight))
            .setSkyLog(ServerNameHolder("查询当前用户企业库权限"))
            .setRequestData(
                SkyProcessor.getInstance().userId,
                productCodes
            )
            .setOnMainThread(true)
            .isListResponse(false)
            .postRequest()
    }

    private fun grantBasicRight(iCheckProductRight: GrantCallback) {
        // Both branches of GrantResponseCallback hide this dialog again.
        showLoadingOnUiThread()
        val gelBaseGrantParam = GelBaseGrantParam()
        gelBaseGrantParam.AccountID = SkyProcessor.getInstance().userId
        // The ".000" suffix gives StartTime the same millisecond format as EndTime.
        gelBaseGrantParam.StartTime = "${getYesterdayTime()}.000"
        gelBaseGrantParam.EndTime = "2999-12-31 00:00:00.000"
        gelBaseGrantParam.PackageId = 49515
        gelBaseGrantParam.UserType = "312"

        GrantRequest().setAppClass(1703).setCommandId(9098)
            .setListener(GrantResponseCallback(iCheckProductRight))
            .setSkyLog(ServerNameHolder("添加基础权限"))
            .setRequestData("0049", JsonUtil.toJson(gelBaseGrantParam))
            .setOnMainThread(true)
            .isListResponse(false)
            .postRequest()
    }

    class RightsQueryRequest : RequestBundle<ByteArrayResp>()

    class RightsQueryCallback(private val iCheckProductRight: ProductRightCallback) :
        IRequestCall<ByteArrayResp> {
        override fun call(byteArrayResp: ByteArrayResp) {
            // A missing or wrongly sized reply is reported as -100 straight to the caller, without
            // going through dispatchError.
            if (byteArrayResp.bytes == null || byteArrayResp.bytes!!.size != productCodes.size) {
                iCheckProductRight.onError(-100, "系统错误")
                return
            }
            // A byte equal to 1 means the user already holds that product right
            var rightByte: Byte? = null
            // One matching byte is enough. For example, [0,1,0] succeeds without a grant, while
            // [0,0,0] triggers grantBasicRight.
            for (b in byteArrayResp.bytes ?: ByteArray(0)) {
                if (b.toInt() == 1) {
                    rightByte = b
                    break
                }
            }
            if (rightByte != null) {
                iCheckProductRight.onSuccess()
            } else {
                LogHelper.debug("LoginCheckHelper", "checkProductRights: userGetBsRight")
                // The grant result is wrapped so the original caller receives either success or an
                // error message mapped by dispatchError.
                grantBasicRight(
                    RightsFallbackCallback(
                        iCheckProductRight
                    )
                )
            }
        }

        override fun error(errorCode: Int, serialNum: Int) {
            iCheckProductRight.onError(errorCode, "服务异常")
        }
    }

    /**
     * Adapts a GrantCallback result to a ProductRightCallback.
     */
    class RightsFallbackCallback(private val iCheckProductRight: ProductRightCallback) :
        GrantCallback {
        override fun onSuccess() {
            iCheckProductRight.onSuccess()
        }

        override fun onError(errorCode: Int, msg: String) {
            dispatchError(errorCode, iCheckProductRight, msg)
        }
    }

    interface ProductRightCallback {
        fun onSuccess()
        fun onError(errorCode: Int, msg: String)
    }

    class GrantRequest : RequestBundle<String>()

    class GrantResponseCallback(private val iCheckProductRight: GrantCallback) : IRequestCall<String> {
        /**
         * The dialog is hidden before the reply is parsed. fastjson's getIntValue yields 0 for a
         * missing key, so a reply without returnCode counts as success.
         */
        override fun call2(result: String, serialNum: Int) {
            LogHelper.debug("LoginCheckHelper", "userGetBsRight", result)
            hideLoadingOnUiThread()
            val json = JsonUtil.fromJson(result, JSONObject::class.java)
            val returnCode = json.getIntValue("returnCode")
            if (returnCode == 0) {
                iCheckProductRight.onSuccess()
            } else {
                // A non-zero code carrying outMsg may still have its message replaced by
                // dispatchError when this callback is a RightsFallbackCallback.
                iCheckProductRight.onError(returnCode, json.getString("outMsg"))
            }
        }

        override fun error(errorCode: Int, serialNum: Int) {
            // Transport errors also close the dialog and report a fixed service error message;
            // serialNum is not used.
            hideLoadingOnUiThread()
            iCheckProductRight.onError(errorCode, "服务异常")
        }
    }

    interface GrantCallback {
        fun onSuccess()
        fun onError(errorCode: Int, msg: String)
    }
}
