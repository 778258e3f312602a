/*
 * Every occurrence of each name becomes a clickable span that opens its bundled HTML page in
 * WebViewActivity, titled with the name minus its brackets. The text is set as a SpannableString
 * with LinkMovementMethod, so the spans receive taps.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.gallalor.common.webview.WebViewActivity

object AgreementLinkUtils {
    /** Each name in the text, and the page it opens. */
    private val pages = mapOf(
        "《用户协议》" to "file:///android_asset/user_agreement.html",
        "《隐私政策》" to "file:///android_asset/privacy_policy.html"
    )

    /** Shows text in textView with every agreement and privacy name a link to its page in WebViewActivity. */
    fun setLink(activity: Activity, textView: TextView, text: String) {
        val span = SpannableString(text)
        for ((name, url) in pages) {
            // indexOf gives -1 when the name is absent, which ends the loop. The next search
            // starts after the match, so a 6-character name at 10 links 10 to 16 and the search
            // goes on from 16.
            var start = text.indexOf(name)
            while (start >= 0) {
                span.setSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        activity.startActivity(
                            Intent(activity, WebViewActivity::class.java)
                                .putExtra("Url", url)
                                .putExtra("Title", name.trim('《', '》'))
                        )
                    }
                }, start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                start = text.indexOf(name, start + name.length)
            }
        }
        textView.text = span
        // Without this movement method the links are drawn but ignore taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
