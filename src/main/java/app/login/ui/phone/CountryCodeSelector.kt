/*
 * Shows the current dialing code beside a phone field and lets the user change it through
 * CountryCodeSelectActivity. The code lives in host.jumpListener.countryCode. A picked result is
 * written there and cached, and the observer registered at construction turns every new value into
 * the displayed text via formatCountryCode.
 */
package app.login.ui.phone

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.activityresult.ActivityResultManager
import app.activityresult.ResultHandler
import app.login.res.IdRes
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.login.ui.country.CountryCodeSelectActivity
import com.selmetix.util.LiteCache
import login.config.model.SliderOffsetHelper
import login.page.LoginHost

class CountryCodeSelector(
    private val host: LoginHost,
    fragment: Fragment,
    countryCodeParent: View
) {

    private val countryCodeText: TextView
    private val countryCodeArrow: View

    init {
        countryCodeText = countryCodeParent.findViewById(IdRes.login_area)
        countryCodeArrow = countryCodeParent.findViewById(IdRes.login_area_down)
        // A non-String or missing value falls back to "0086", which is shown as "+86".
        val codeValue = host.jumpListener.countryCode.value as? String ?: "0086"
        countryCodeText.text = formatCountryCode(codeValue)
        countryCodeText.textSize = SliderOffsetHelper.adjust(16).toFloat()
        // Reading viewLifecycleOwner needs the fragment's view to exist, so the selector must be
        // built after that view is created; the observer then lives and stops with that view.
        val lifecycleOwner = fragment.viewLifecycleOwner
        host.jumpListener.countryCode.observe(lifecycleOwner) { code ->
            onCodeChanged(code)
        }
        val clickListener = View.OnClickListener { v -> onCountryClick(v) }
        countryCodeArrow.setOnClickListener(clickListener)
        countryCodeText.setOnClickListener(clickListener)
        countryCodeText.setTextColor(ThemeConfig.getNormalTxtColor())
    }

    fun onCodeChanged(code: String) {
        countryCodeText.text = formatCountryCode(code)
    }

    private fun onCountryClick(view: View) {
        val intent = Intent(host.activity, CountryCodeSelectActivity::class.java)
        ActivityResultManager.initialize().launchActivity(host.activity, intent, object : ResultHandler() {
            override fun handleResult(resultCode: Int, data: Intent?) {
                // Cancelled picks and empty codes leave both the live value and the cache
                // untouched.
                if (resultCode != Activity.RESULT_OK) return
                val selectedCode = data?.getStringExtra("country_code")
                if (!TextUtils.isEmpty(selectedCode)) {
                    getHost().jumpListener.countryCode.value = selectedCode
                    LiteCache.saveCache("country_code", selectedCode)
                }
            }
        })
    }

    fun getHost(): LoginHost = host

    /**
     * Normalises to a plus prefix: "0086" becomes "+86", "44" becomes "+44", and "+1" is kept as
     * it is.
     */
    fun formatCountryCode(code: String): String {
        var result = code
        if (result.startsWith("00")) {
            result = result.replaceFirst("00", "+")
        } else if (!result.startsWith("+")) {
            result = "+$result"
        }
        return result
    }

    fun hide() {
        countryCodeArrow.visibility = View.GONE
        countryCodeText.visibility = View.GONE
    }

    /**
     * Only the text view's visibility is checked; hide sets it together with the arrow.
     */
    fun isHidden(): Boolean = countryCodeText.visibility == View.GONE

    companion object Factory {
        fun create(host: LoginHost, fragment: Fragment, countryCodeTextView: View): CountryCodeSelector {
            return CountryCodeSelector(host, fragment, countryCodeTextView)
        }
    }
}
