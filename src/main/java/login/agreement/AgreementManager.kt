/*
 * Tracks the user's consent to the login agreements as one integer per site in the default shared
 * preferences. A missing key reads as 0 (not agreed), 2 means agreed, and 1 means agreed but a
 * newer remote version still needs authorization. startSdkUpdateCheck merges cached versions, then
 * fetches remote ones, and handleRemoteAgreement either merges them into the configured metas or
 * moves state 2 to 1. checkAgreement skips the dialog when the state is 2; otherwise the wrapper
 * writes 2 once the user agrees. Version work only runs when enableSdkUpdateAgreement is on, and
 * reporting also needs sdkUpdateEnabled.
 */
package login.agreement

import android.content.Context
import android.preference.PreferenceManager
import app.login.res.LoginApi
import app.login.callback.ItemCallback
import app.login.click.LoginLogger
import app.sky.site.SiteManager
import com.selmetix.login.agreement.ProtocolDialogUtils
import com.selmetix.login.constant.dialog.DialogUtils

/**
 * 协议管理
 */
object AgreementManager {

    /** 隐私协议升级检测 */
    var sdkUpdateEnabled = false


    /**
     * A new list is built on each read: user agreement, then privacy, then the disclaimer only
     * when it is configured, so it holds two or three entries.
     */
    val agreementMetas: List<AgreementMeta>
        get() {
            with(LoginApi.agreementConfig) {
                val list = arrayListOf(userAgreementMata, userPrivacyMata)
                if (disclaimerMata != null) list.add(disclaimerMata!!)
                return list
            }
        }

    /**
     * Prefixing with the site tag gives each site its own consent state, e.g. tag "cn" gives
     * "cn_IS_AGREE_PROTOCOL_KEY".
     */
    val agreedKey: String get() = "${SiteManager.siteTag}_IS_AGREE_PROTOCOL_KEY"

    val stateValues: Array<Int> get() = arrayOf(3, 1, 2)

    /** 判断是否同意 */
    fun isAgreed(context : Context): Boolean {
        // State 1 (update pending) also returns false, so a pending update sends checkAgreement
        // back to the dialog.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(agreedKey, 0) == 2
    }

    /** 有更新但需要展示弹窗授权 */
    fun isUpdatePending(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(LoginApi.context).getInt(agreedKey, 0) == 1
    }

    /** 用户已同意，后台有更新但尚未授权 */
    fun markUpdatePending() {
        with(PreferenceManager.getDefaultSharedPreferences(LoginApi.context)) {
            // Only moves 2 to 1, so a user who never agreed stays at 0 and still gets the
            // first-time dialog.
            if (getInt(agreedKey, 0) == 2) edit().putInt(agreedKey, 1).apply()
        }
    }

    /** 用户同意隐私协议 */
    fun markAgreed() {
        saveAgreedState(LoginApi.context )
    }

    fun saveAgreedState(context : Context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt(agreedKey, 2).apply()
    }

    /** 同步隐私协议版本 */
    fun syncAgreementVersion() {
        if (!LoginApi.agreementConfig.enableSdkUpdateAgreement) return

        if (sdkUpdateEnabled) {
            AgreementVersionManager.reportAuthorize(LoginApi.agreementConfig.userPrivacyMata, null)
        }
    }

    /** 后台检测版本更新及版本号 */
    fun startSdkUpdateCheck() {
        if (!LoginApi.agreementConfig.enableSdkUpdateAgreement) return

        // Cached remote versions are applied to the configured metas before the fetch, so versions
        // seen earlier take effect even if this fetch brings nothing new.
        AgreementVersionManager.mergeVersions(agreementMetas, AgreementVersionManager.loadCache())
        AgreementVersionManager.getAgreements { handleRemoteAgreement(it) }
    }

    /** 检测隐私协议更新 */
    fun checkSdkUpdate(callback: ItemCallback<Boolean>) {
        if (!LoginApi.agreementConfig.enableSdkUpdateAgreement) return

        if (sdkUpdateEnabled) {
            // When either flag is off, the method returns without ever invoking the callback.
            AgreementVersionManager.reportRevoke(LoginApi.agreementConfig.userPrivacyMata, callback)
        }
    }

    fun resetAgreement(context : Context) {
        // Clearing the cache and writing 0 makes the next checkAgreement show the first-time
        // dialog.
        AgreementVersionManager.clearCache()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putInt(agreedKey, 0).apply()
    }

    fun checkAgreement(context : Context, callback: AgreementDialogListener) {
        if (isAgreed(context)) {
            callback.onAgree()
            return
        }
        // The pending state picks the update form of the dialog and is captured by the wrapper for
        // its agree branch.
        var updatePending = isUpdatePending()
        showAgreementDialog(context, updatePending, false, AgreementCallbackWrapper(callback, updatePending))
    }

    private class AgreementCallbackWrapper (
        private val callback: AgreementDialogListener,
        private val updatePending: Boolean
    ) : AgreementDialogListener {
        override fun onAgree() {
            // The new version is saved locally only on first-time consent; on the update path this
            // sync is skipped, but both paths then write state 2.
            if (!updatePending) {
                AgreementVersionManager.syncSdkUpdateAgreement() // 用户授权后将新隐私版本号保存至本地
                LoginLogger.logInfo("隐私协议：用户授权后新协议版本保存至本地")
            }
            markAgreed()
            callback.onAgree()
        }

        /**
         * Refusal leaves the stored state unchanged, so the dialog appears again on the next
         * check.
         */
        override fun onDisagree() {
            LoginLogger.logInfo("隐私协议：用户未授权");
            callback.onDisagree()
        }
    }

    fun showAgreementDialogRequired(context : Context, callback: AgreementDialogListener) {
        // The callback is passed unwrapped, so agreeing here does not itself write state 2.
        showAgreementDialog(context, false, true, callback)
    }

    fun showAgreementDialog(context : Context, updateDialog: Boolean, isCheckSdkUpDate: Boolean,  callback: AgreementDialogListener) {
        // Falls back to the default builder when LoginApi supplies none.
        val builder = LoginApi.getDialogBuilder(1) ?: DialogUtils.defaultDialogBuilder
        ProtocolDialogUtils.showDialog(context, builder, updateDialog, isCheckSdkUpDate, callback)
    }

    private fun handleRemoteAgreement(pair: Pair<Boolean, List<AgreementMeta>>) {
        // A false first value means the remote versions are not newer, so nothing is cached or
        // changed.
        if (!pair.first) {
            LoginLogger.logInfo("隐私协议：syncAgreementVersion 当前版本已为最新")
            return
        }

        // Caching lets the next startSdkUpdateCheck apply these versions before any fetch.
        AgreementVersionManager.saveCache(pair.second)
        LoginLogger.logInfo("隐私协议：remote协议版本高，存入本地")

        // A user who has not agreed gets the newest versions merged in, so first consent covers
        // them; an agreed user is moved to state 1 instead.
        if (!isAgreed(LoginApi.context)) {
            AgreementVersionManager.mergeVersions(agreementMetas, pair.second)
            LoginLogger.logInfo("隐私协议：用户未同意隐私协议，则把更新内存中当前的协议，等待用户首次同意")
        } else {
            LoginLogger.logInfo("隐私协议：remote协议版本高，设置变更状态, 需要择机弹窗更新授权")
            markUpdatePending()
        }
    }
}
