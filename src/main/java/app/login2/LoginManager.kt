/*
 * A singleton that runs phone and account logins through SkyProcessor, saves their results into
 * SpUtil preferences, and listens for Sky connection events. Each login builds a VisaManager,
 * fills its VisaInfo and passes it with a wrapping callback. That callback checks the returned
 * AuthData, saves it and informs the caller, and positive error codes wipe the cache. Entry and
 * range events reopen the login page and clear the cache, and a status of 0 stores the session id
 * as "token". The other listener methods forward to SkyStatusDispatcher or SubscribeHelper with
 * this object as the source.
 */
package app.login2

import android.content.Intent
import app.startup.ActivityStack
import app.util.SpUtil
import sky.client.PendingRequest
import sky.client.SkyClient
import h.k.t.g0.callback.SubscribeHelper
import h.k.t.g0.callback.SubscribeListener
import h.k.t.g0.callback.SubscribeSink
import app.sky.listener.SkyStatusDispatcher
import app.sky.listener.SkyStatusListener
import app.login.LoginResultCallback
import h.k.t.l0.visa.VisaInfo
import h.k.t.l0.visa.VisaManager
import app.net.state.NetState
import com.blankj.utilcode.util.ThreadUtils
import com.selmetix.init.config.SkyServerBlock
import com.selmetix.sky.SkyProcessor
import com.selmetix.sky.api.data.AuthData
import com.selmetix.wfc.enterprise.activity.BaseActivity
import com.selmetix.wfc.enterprise.login.ui.LoginActivityNative

/**
 * 登录管理：账号/手机号登录、登录缓存，并监听 Sky 连接状态
 */
object LoginManager : SkyStatusListener, SubscribeSink {
    /**
     * Starts empty and is assigned only in onSkyStatusChange when the status code is 0, so it
     * stays empty until the first such event.
     */
    var sessionToken = ""

    /**
     * Resets every key the save methods write: loginType becomes -1, the string keys become empty
     * and userId becomes 0, so the cache reads as logged out.
     */
    fun clearLoginCache() {
        SpUtil.getInstance().putInt("loginType", -1)
        SpUtil.getInstance().putString("token", "")
        SpUtil.getInstance().putString("uNX", "")
        SpUtil.getInstance().putString("uPX", "")
        SpUtil.getInstance().putString("visaLoginToken", "")
        SpUtil.getInstance().putInt("userId", 0)
    }

    /**
     * ThreadUtils.runOnUiThread runs the block at once on the main thread and posts it otherwise,
     * so this can be called from listener callbacks on any thread.
     */
    fun openLoginPageAsync() = ThreadUtils.runOnUiThread { openLoginActivity() }


    /**
     * The login page is requested asynchronously before the cache is cleared, so the page may open
     * after clearLoginCache has already run.
     */
    override fun onEntry(sky: SkyClient?, status: Int) {
        SubscribeHelper.applyEntry(this, sky, status)
        openLoginPageAsync()
        clearLoginCache()
    }

    /**
     * Only BaseActivity exposes dismissLoading, so any other top activity, or none, is left as it
     * is.
     */
    fun hideCurrentLoading() {
        val activity = ActivityStack.getTopActivity()
        if (activity is BaseActivity) {
            activity.dismissLoading()
        }
    }

    /**
     * Phone login sets VisaInfo type 1, puts the number in holderName and the verification code in
     * issueCountry, then takes the same path as loginWithVisa.
     */
    fun loginWithPhone(phoneNum: String, verificationCode: String, callback: LoginResultCallback) {
        val visaManager = VisaManager()
        visaManager.applyVisaInfo { visaInfo: VisaInfo ->
            visaInfo.type = 1
            visaInfo.holderName = phoneNum
            visaInfo.issueCountry = verificationCode
        }
        loginWithVisa(visaManager, callback)
    }

    /**
     * Wraps the caller's callback in SkyLoginCallback, so the result is checked and saved before
     * the caller sees it.
     */
    fun loginWithVisa(visaManager: VisaManager?, callback: LoginResultCallback?) {
        SkyProcessor.getInstance()
            .loginSafe(visaManager, SkyLoginCallback(callback))
    }

    /**
     * Unlike phone login, this calls autoLoginAtStart with type 5 and the password in passportNo.
     * It uses AccountLoginCallback, which keeps the credentials so they can be saved on success.
     */
    fun loginWithAccount(account: String, password: String, callback: LoginResultCallback?) {
        val visaManager = VisaManager()
        visaManager.applyVisaInfo { visaInfo: VisaInfo ->
            visaInfo.type = 5
            visaInfo.holderName = account
            visaInfo.passportNo = password
        }
        SkyProcessor.getInstance().autoLoginAtStart(
            visaManager, AccountLoginCallback(callback, account, password)
        )
    }

    class AccountLoginCallback(
        private val callback: LoginResultCallback?, private val account: String, private val password: String
    ) : LoginResultCallback {
        /**
         * A null AuthData becomes failure code -1 and saves nothing. Otherwise the caller is told
         * first and the account cache is written afterward.
         */
        override fun onSuccess(authData: AuthData?) {
            if (authData == null) {
                callback?.onFailure(-1)
            }else{
                callback?.onSuccess(authData)
                saveAccountLogin(account, password, authData)
            }
        }

        /**
         * Only positive codes clear the cache, so a zero or negative code leaves cached login data
         * in place.
         */
        override fun onFailure(errorCode: Int) {
            callback?.onFailure(errorCode)
            if (errorCode > 0) {
                clearLoginCache()
            }
        }

    }

    class SkyLoginCallback(private val callback: LoginResultCallback?) : LoginResultCallback {
        override fun onSuccess(authData: AuthData?) {
            // Success needs a non-null token and sessionId, and otherwise the caller gets -1 with
            // nothing stored. Here the cache is written before the caller is told, the reverse of
            // AccountLoginCallback.
            if(authData != null && authData.token != null && authData.sessionId != null) {
                saveVisaLogin(authData.token, authData.UserID, authData)
                callback?.onSuccess(authData)
            }else{
                callback?.onFailure(-1)
            }
        }

        /**
         * Same rule as AccountLoginCallback: the caller always hears the code, and the cache is
         * cleared only for codes above 0.
         */
        override fun onFailure(errorCode: Int) {
            callback?.onFailure(errorCode)
            if (errorCode > 0) {
                clearLoginCache()
            }
        }

    }

    /**
     * Sky 状态监听
     */
    override fun onSkyStatusChange(statusCode: Int, message: String?) {
        // The dispatcher is told about every status before the local handling below.
        SkyStatusDispatcher.notifySkyStatus(this, statusCode, message)
        // Status 0 is the only code acted on here. The loading dialog is dismissed, and the
        // current SkyProcessor session id becomes both sessionToken and the cached "token".
        if(statusCode == 0) {
            hideCurrentLoading()
            sessionToken = SkyProcessor.getInstance().sessionId
            SpUtil.getInstance().putString("token", sessionToken)
        }
    }

    /**
     * Handled like onEntry: the helper runs first, then the login page is requested and the cache
     * is cleared.
     */
    override fun onRange(t: Int, count: Int) {
        SubscribeHelper.applyRange(this, t, count)
        openLoginPageAsync()
        clearLoginCache()
    }


    /**
     * Writes loginType 5, the session id as "token" and the username as "uNX".
     */
    fun saveAccountLogin(username: String, upX: String, authData: AuthData){
        SpUtil.getInstance().putInt("loginType", 5)
        SpUtil.getInstance().putString("token", authData.sessionId)
        SpUtil.getInstance().putString("uNX", username)
    }

    /**
     * Writes loginType 3, the visa token, userId and the session id as "token", and
     * clearLoginCache resets each of these keys.
     */
    fun saveVisaLogin(token: String, userId: Int, authData: AuthData){
        SpUtil.getInstance().putInt("loginType", 3)
        SpUtil.getInstance().putString("visaLoginToken", token)
        SpUtil.getInstance().putInt("userId", userId)
        SpUtil.getInstance().putString("token", authData.sessionId)
    }

    override fun flush() {
        SubscribeHelper.applyAll(this)
    }

    override fun onTopicsChanged(topics: MutableList<PendingRequest>?) {
        SubscribeHelper.applyTopics(this, topics)
    }

    /**
     * Like the status methods that follow, this only forwards its arguments to SkyStatusDispatcher
     * with this object as the source and changes no local state.
     */
    override fun onCosmosStatusChange(statusCode: Int, message: String?) {
        SkyStatusDispatcher.notifyCosmosStatus(this, statusCode, message)
    }

    override fun onImSkyStatusChange(statusCode: Int, message: String?) {
        SkyStatusDispatcher.notifyImSkyStatus(this, statusCode, message)
    }

    override fun onInterruptFirstLoginCall(
        responseStatus: Boolean,
        loginServerCode: Int,
    ): Boolean {
        // The dispatcher's Boolean result is returned unchanged to the caller of this listener
        // method.
        return SkyStatusDispatcher.notifyInterruptFirstLogin(
            this, responseStatus, loginServerCode
        )
    }

    override fun onNetWorKStatusChange(status: NetState?, speed: Int, count: Int) {
        SkyStatusDispatcher.notifyNetworkStatus(this, status, speed, count)
    }

    override fun onSkyLoginResp(resultCode: Int) {
        SkyStatusDispatcher.notifySkyLoginResp(this, resultCode)
    }

    override fun onSkySiteChanged(isMain: SkyServerBlock?, origin: SkyServerBlock?) {
        SkyStatusDispatcher.notifySkySiteChanged(this, isMain, origin)
    }

    override fun onSpeedStatusChange(status: Int, message: String?) {
        SkyStatusDispatcher.notifySpeedStatus(this, status, message)
    }

    override fun onSubscribe(sky: SkyClient?) {
        SubscribeHelper.applyEntryOnly(this, sky)
    }

    override fun onListener(listener: SubscribeListener?) {
        SubscribeHelper.applyListener(this, listener)
    }

    /**
     * Does nothing when there is no top activity or LoginActivityNative is already on top, so
     * repeated entry or range events do not stack login pages.
     */
    fun openLoginActivity() {
        val topActivity = ActivityStack.getTopActivity()
        if (topActivity != null) {
            if (ActivityStack.getTopActivity() is LoginActivityNative) {

            } else {
                val intent = Intent(topActivity, LoginActivityNative::class.java)
                topActivity.startActivityForResult(intent, 327)
            }
        }
    }
}
