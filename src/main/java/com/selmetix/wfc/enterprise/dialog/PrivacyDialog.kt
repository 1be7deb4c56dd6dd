/*
 * Shows a privacy consent dialog whose body comes from a string resource, with every 《…》 title
 * turned into a tappable coloured span. Taps on titles, agree and reject are all passed to the
 * optional listener, and none of them closes the dialog. Because each tap reads `listener` when it
 * happens, the listener can be set after construction.
 */
package com.selmetix.wfc.enterprise.dialog

import android.app.Dialog
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.selmetix.enterprise.R

import app.login.res.ResIds

class PrivacyDialog(
    context: Context
) : Dialog(context, R.style.privacy_dialog) {

    /**
     * While null, taps on titles and buttons do nothing.
     */
    var listener: PrivacyDialogListener? = null

    init {
        setContentView(
            LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null)
        )

        // With both outside taps and the back key disabled, the dialog stays open until something
        // calls dismiss().
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentFromResource(R.string.privacy_dialog_content)
        // Without LinkMovementMethod the ClickableSpans never get taps.
        findViewById<TextView>(ResIds.content).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(ResIds.reject).setOnClickListener {
            listener?.onReject()
        }
        findViewById<TextView>(ResIds.agree).setOnClickListener {
            listener?.onAgree()
        }


    }

    /**
     * Splits the text around each 《…》 match and rebuilds it in order. For example, "a《X》b《Y》c"
     * gives pieces [a, b, c] and matches [《X》, 《Y》], so the output is a, span 《X》, b, span 《Y》, c.
     */
    fun linkify(str: String): CharSequence {
        // Non-greedy, so "《X》b《Y》" yields two matches rather than one.
        val regex = Regex("《(.*?)》")
        val matches = regex.findAll(str)
        val splits = regex.split(str)

        val result = SpannableStringBuilder()


        if (splits.isNotEmpty() && matches.count() > 0 && (matches.count() + 1) == splits.size) {
            // i = 0 appends the leading text; each later i appends match i-1 as a span and then
            // the text after it.
            for (i in 0..(matches.count())) {
                when (i) {
                    0 -> result.append(splits[i])
                    else -> {
                        // The link text handed to onLinkClick keeps its 《》 brackets.
                        val match = matches.elementAtOrNull(i - 1)?.value ?: ""
                        val span = SpannableString(match).apply {
                            setSpan(object : ClickableSpan() {
                                override fun updateDrawState(ds: TextPaint) {
                                    // This override does not call super, so the span skips the
                                    // default underline and gets only this opaque colour.
                                    ds.color = 0xFF00AEC7.toInt()
                                }

                                override fun onClick(widget: View) {
                                    listener?.onLinkClick(match)
                                }
                            }, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        result.append(span)
                        result.append(splits[i])
                    }

                }

            }
        }

        return result
    }


    fun setContentFromResource(resId: Int) {
        // If resources is null, the text falls back to an empty string.
        val content = context.resources?.getString(resId) ?: ""

        findViewById<TextView>(ResIds.content).text = linkify(content)
    }

    override fun show() {
        // The dp dimension is converted to pixels and truncated, then set before super.show() so
        // the window opens at that width.
        window?.attributes?.width = context.resources.getDimension(R.dimen.dp_290).toInt()
        super.show()
    }

    interface PrivacyDialogListener {
        fun onLinkClick(link: String)
        fun onAgree()
        fun onReject()
    }

}
