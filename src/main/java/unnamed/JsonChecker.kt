/*
 * Accepts text that Gson parses to a non-null value; a parse error gives false instead of
 * throwing.
 */
package unnamed

import com.blankj.utilcode.util.GsonUtils

object JsonChecker {
    /**
     * The rule of FeedWebViewActivity's isValidJson: the text parses to a value.
     */
    fun isValidJson(data: String): Boolean =
        runCatching { GsonUtils.fromJson(data, Any::class.java) != null }.getOrDefault(false)
}
