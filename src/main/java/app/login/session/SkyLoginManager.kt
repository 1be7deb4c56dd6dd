package app.login.session

import android.text.TextUtils
import com.selmetix.sky.api.data.AuthData
import com.selmetix.sky.loginhelper.data.AccountExistResponse
import com.selmetix.sky.loginhelper.data.BaseResponse
import com.selmetix.sky.loginhelper.data.CheckVerifyCodeResponse
import com.selmetix.sky.loginhelper.data.MobileVerifyModel
import com.selmetix.sky.loginhelper.data.wx.ThirdResponse
import com.selmetix.sky.protocol.processor.IRequestCall
import com.selmetix.sky.protocol.processor.RequestBundle
import app.login.LoginResultCallback
import h.k.t.l0.visa.VisaManager

object SkyLoginManager {

    private class BaseResponseRequest : RequestBundle<BaseResponse>()

    private class MobileVerifyBundle : RequestBundle<MobileVerifyModel>()
    private class BaseResponseBundle : RequestBundle<BaseResponse>()
    private class AccountExistBundle : RequestBundle<AccountExistResponse>()
    private class VerifyCodeBundle : RequestBundle<CheckVerifyCodeResponse>()
    private class ThirdResponseBundle : RequestBundle<ThirdResponse>()
    private class ThirdAuthBundle : RequestBundle<ThirdResponse>()
    private class ShortResultBundle : RequestBundle<Short>()
    private class ShortBundle : RequestBundle<Short>()

    private class BaseCallback(val callback: IRequestCall<BaseResponse>?) :
        IRequestCall<BaseResponse> {
        override fun call(response: BaseResponse) {
            callback?.call(response)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class BaseResponseCallback(val callback: IRequestCall<BaseResponse>?) :
        IRequestCall<BaseResponse> {
        override fun call(response: BaseResponse) {
            callback?.call(response)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class AccountExistCallback(val callback: IRequestCall<AccountExistResponse>?) :
        IRequestCall<AccountExistResponse> {
        override fun call(response: AccountExistResponse) {
            callback?.call(response)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class VerifyCodeCallback(val callback: IRequestCall<CheckVerifyCodeResponse>?) :
        IRequestCall<CheckVerifyCodeResponse> {
        override fun call(response: CheckVerifyCodeResponse) {
            callback?.call(response)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class ThirdResponseCallback(val callback: IRequestCall<ThirdResponse>?) :
        IRequestCall<ThirdResponse> {
        override fun call(response: ThirdResponse) {
            callback?.call(response)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class ThirdAuthCallback(val callback: IRequestCall<ThirdResponse>?) :
        IRequestCall<ThirdResponse> {
        override fun call(response: ThirdResponse?) {
            if (response != null) {
                val call = callback
                val retValue = response.retValue
                if (response.retCode == 0 && retValue != null) {
                    setSessionId(retValue.sessionId)
                    if (!TextUtils.isEmpty(retValue.token)) {
                        AutoLoginManager.saveTokenLogin(
                                20,
                                retValue.token!!,
                                retValue.windUserId.toString(),
                                ""
                        )
                    }
                }
                call?.call(response)
                return
            }
            callback?.error(-1, 0)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class ShortCallback(val callback: IRequestCall<Short>?) : IRequestCall<Short> {

        private fun deliverShort(o: Short) {
            callback?.call(o)
        }

        override fun call(o: Short) {
            deliverShort(o)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class MobileVerifyCallback(val callback: IRequestCall<MobileVerifyModel>?) :
        IRequestCall<MobileVerifyModel> {

        override fun call2(mobileVerifyModel: MobileVerifyModel?, serialNum: Int) {
            val retCode = mobileVerifyModel!!.retCode
            if (retCode == 1.toShort()) {
                callback?.call2(mobileVerifyModel, serialNum)
            } else {
                callback?.error(retCode.toInt(), serialNum)
            }
        }
    }


    private class ShortResultCallback(val callback: IRequestCall<Short>?) : IRequestCall<Short> {
        private fun deliverShort(value: Short) {
            callback?.call(value)
        }

        override fun call(o: Short?) {
            deliverShort(o!!)
        }

        override fun error(errorCode: Int, serialNum: Int) {
            callback?.error(errorCode, serialNum)
        }
    }

    private class AuthDataCallback(val callback: LoginResultCallback?, val loginType: Int, val visaManager: VisaManager) : LoginResultCallback {

        override fun onSuccess(authData: AuthData?) {
            authData?.also {
                if (it.sessionId == null) callback?.onFailure(-1)
                else {
                    it.token?.also { sessionToken ->
                        AutoLoginManager.saveTokenLogin(loginType, sessionToken, it.UserID.toString(), it.sessionId ?: "", visaManager.current.params())
                    }
                    callback?.onSuccess(it)
                }
            } ?: callback?.onFailure(-1)
        }

        override fun onFailure(failCode: Int) {
            callback?.onFailure(failCode)
            if (failCode > 0) {
                AutoLoginManager.clearSession()
            }
        }
    }

    private class AuthDataMapCallback(val callback: LoginResultCallback?, val params: Map<String, String>?, val account: String?, val password: String?) : LoginResultCallback {

        override fun onSuccess(authData: AuthData?) {
            callback?.onSuccess(authData)

            authData?.also {
                val success = it.token?.let { token ->
                    AutoLoginManager.saveTokenLogin(5, token, it.UserID.toString(), it.sessionId ?: "", params)
                    true
                } ?: false
                // Without a token, the account login is remembered instead
                if (!success)
                    AutoLoginManager.saveAccountLogin(account!!, password!!, it.sessionId ?: "", params)
            } ?: callback?.onFailure(-1)
        }

        override fun onFailure(failCode: Int) {
            callback?.onFailure(failCode)
            if (failCode > 0) {
                AutoLoginManager.clearSession()
            }
        }
    }

}
