/*
 * Wraps a Bundle of login values that are passed between pages. Each setter writes one fixed key
 * and returns this, so calls can be chained. Getters read the same key, and a missing primitive
 * key yields the Bundle default (0 or false) unless a default is given. fromBundle copies another
 * Bundle's entries into a fresh instance.
 */
package login.page

import android.os.Bundle
import java.util.HashMap

/**
 *  用来实现不同界面的数据传递
 *
 */
class LoginParams {
    /**
     * Every accessor shares this one Bundle; getBundle hands it out directly, so writes made
     * through it show up in later getters.
     */
    private val bundle: Bundle = Bundle()

    fun getBundle(): Bundle {
        return bundle
    }

    fun setCountryCode(areaCode: String): LoginParams {
        bundle.putString("country_code", areaCode)
        return this
    }

    fun getEmailVerify(): Boolean {
        return bundle.getBoolean("email_verify")
    }

    /**
     * The argument is the fallback when fragmentType is absent, unlike the other int getters,
     * which fall back to 0.
     */
    fun getFragmentType(i: Int): Int {
        return bundle.getInt("fragmentType", i)
    }

    fun setFragmentType(fragment_type: Int): LoginParams{
        bundle.putInt("fragmentType", fragment_type)
        return this
    }

    fun getLoginErrorCode(): Int {
        return bundle.getInt("login_error_code")
    }

    fun setLoginErrorCode(loginErrorCode: Int): LoginParams{
        bundle.putInt("login_error_code", loginErrorCode)
        return this
    }

    fun getLastPage(): Int {
        return bundle.getInt("last_page")
    }

    fun setLastPage(lastPage: Int): LoginParams {
        bundle.putInt("last_page", lastPage)
        return this
    }

    fun getLoginAccount(): String? {
        return bundle.getString("login_account")
    }

    fun setLoginAccount(loginAccount:String?): LoginParams {
        bundle.putString("login_account", loginAccount)
        return this
    }

    fun setPassword(pwd: String): LoginParams {
        bundle.putString("password_key", pwd)
        return this
    }

    fun getLoginResultCode(): Int {
        return bundle.getInt("LOGIN_RESULT_CODE", 0)
    }

    fun setLoginResultCode(loginResultCode: Int): LoginParams {
        bundle.putInt("LOGIN_RESULT_CODE", loginResultCode)
        return this
    }

    /**
     * 通用可传递对象，不存在时返回空表
     */
    fun getOtherInfo(): HashMap<String, String> {
        // A value under this key that is not a HashMap makes the cast throw. A missing key gives a
        // new empty map that is not stored back, so editing it changes nothing in the Bundle.
        val hashMap: HashMap<String, String>? = bundle.getSerializable("login_other_info") as HashMap<String, String>?

        return hashMap ?: HashMap<String, String>()
    }

    fun setOtherInfo(map: HashMap<String, String>): LoginParams {
        bundle.putSerializable("login_other_info", map)
        return this
    }

    fun getTicketKey(): String? {
        return bundle.getString("ticket_key")
    }

    fun setTicketKey(ticket: String): LoginParams {
        bundle.putString("ticket_key", ticket)
        return this
    }

    fun getWeiXinCode(): String? {
        return bundle.getString("WeiXin_code")
    }

    fun setWeiXinCode(code: String): LoginParams {
        bundle.putString("WeiXin_code", code)
        return this
    }

    fun setYimeiToken(token: String): LoginParams {
        bundle.putString("yimeiToken", token)
        return this
    }

    fun getAccountId(): Long {
        return bundle.getLong("account_id")
    }

    fun setAccountId(accountId: Long): LoginParams {
        bundle.putLong("account_id", accountId)
        return this
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle?): LoginParams{
            val params = LoginParams()
            // A null bundle yields empty params. putAll copies the entries, so keys written later
            // by setters do not reach the source Bundle.
            bundle?.let{
                params.getBundle().putAll(it)
            }
            return params
        }
    }

}
