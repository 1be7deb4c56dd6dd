/*
 * Renders the agreement sentence in a TextView with each agreement title as a colored, clickable
 * link. applyAgreementText collects title and meta pairs from the config and gets the formatted
 * sentence and the theme link color. linkifyText then splits the sentence on the titles and
 * rebuilds it with a ClickableSpan on each match. A tap opens the agreement web page through
 * LoginApi and reports a user action chosen by agreement id.
 */
package login.agreement

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import app.callback.ValueReceiver
import app.login.res.ColorRes
import app.login.res.LoginApi
import com.selmetix.login.constant.model.ThemeConfig
import com.selmetix.login.function.LoginUserAction

/**
 * 显示协议文本并绑定点击事件
 */
fun TextView.showAgreementText(showDisclaimer: Boolean, appName: String) {
    applyAgreementText(this, showDisclaimer, appName)
}

/**
 * 把 [array] 中的标题在 [contentTxt] 里标记为可点击的链接
 */
fun TextView.linkifyText(
    array: List<Pair<String, AgreementMeta>>,
    contentTxt: String,
    @ColorInt textColor: Int,
    callback: ValueReceiver<AgreementMeta>,
) {
    // Titles are joined with "|" as regex source without quoting, e.g. "《A》" and "《B》" give
    // "《A》|《B》".
    val regexString = StringBuilder().apply {
        array.forEachIndexed { index, pair ->
            append(pair.first)
            if (index != array.size - 1) {
                append("|")
            }
        }
    }.toString()
    val regex = regexString.toRegex()
    val result = regex.findAll(contentTxt)
    // Splitting on the same regex yields the text around the matches, so n matches give n+1
    // pieces.
    val resultList = regex.split(contentTxt)
    val spannableStringBuilder = SpannableStringBuilder()
    // E.g. "读《A》和《B》" gives 2 matches and pieces ["读", "和", ""], which passes this check. If there
    // is no match or the counts differ, the builder stays empty and the view is given empty text.
    if (resultList.isNotEmpty() && result.count() > 0 && result.count() + 1 == resultList.size) {
        spannableStringBuilder.append(resultList[0])

        // result is a lazy sequence, so each count() and elementAtOrNull call runs the search
        // again.
        for (i in 0 until result.count()) {
            val matchedText = result.elementAtOrNull(i)?.value.orEmpty()
            val spannable = SpannableString(matchedText)
            val span = object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    ds.color = textColor
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    // Every pair whose title occurs in the matched text fires, so a title
                    // contained in another fires both callbacks.
                    for (pair in array) {
                        if (matchedText.contains(pair.first)) {
                            callback.accept(pair.second)
                            // Id 1 reports clickPrivate, 2 clickDisclaimers, and 3
                            // clickUserService; any other id reports nothing.
                            when (pair.second.id) {
                                1 -> LoginUserAction.openFunction("clickPrivate")
                                2 -> LoginUserAction.openFunction("clickDisclaimers")
                                3 -> LoginUserAction.openFunction("clickUserService")
                                else -> {}
                            }
                        }
                    }
                }
            }
            spannable.setSpan(span, 0, spannable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append(spannable)
            spannableStringBuilder.append(resultList[i + 1])
        }
    }
    // ClickableSpan receives taps only when the view uses a link movement method.
    movementMethod = LinkMovementMethod()
    text = spannableStringBuilder
}

fun applyAgreementText(view: TextView, showDisclaimer: Boolean, appName: String) {
    val matchTitleList = mutableListOf<Pair<String, AgreementMeta>>()
    val loginApi = LoginApi

    val userAgreementTitle = loginApi.agreementConfig.getAgreementTxt()
    val userAgreementMeta = loginApi.agreementConfig.userAgreementMata
    matchTitleList.add(Pair(userAgreementTitle, userAgreementMeta))

    val privacyTitle = loginApi.agreementConfig.getUserPrivacyTxt()
    val privacyMeta = loginApi.agreementConfig.userPrivacyMata
    matchTitleList.add(Pair(privacyTitle, privacyMeta))

    var disclaimerTitle: String? = null
    // A disclaimer title can reach the sentence without a meta; it is then shown but not
    // clickable.
    if (loginApi.agreementConfig.getDisclaimerTxt() != null) {
        val disclaimerMeta = loginApi.agreementConfig.disclaimerMata
        disclaimerTitle = loginApi.agreementConfig.getDisclaimerTxt()
        if (disclaimerMeta != null) {
            matchTitleList.add(Pair(disclaimerTitle.orEmpty(), disclaimerMeta))
        }
    }

    val contentText = loginApi.agreementConfig.getFormatContent(
        showDisclaimer, appName, userAgreementTitle,
        privacyTitle, disclaimerTitle
    )

    val theme = ThemeConfig.getTheme()
    val colorRes = ThemeConfig.getResColor(
        theme.agreementDialogColorResId,
        ColorRes.login_color_00aec7
    )

    // A transparent highlight hides the tap background on the links.
    view.highlightColor = ContextCompat.getColor(view.context, android.R.color.transparent)
    view.setTextColor(ThemeConfig.getNormalTxtColor())
    view.linkifyText(matchTitleList, contentText, colorRes) { meta ->
        openAgreementPage(view, meta)
    }
}

private fun openAgreementPage(contentTxtView: TextView, agreementMeta: AgreementMeta) {
    LoginApi.startAgreementWebView(contentTxtView.context, agreementMeta, null)
}
