/*
 * The vararg onClose carries the strings a page passed when closing.
 */
package unnamed

/**
 * What a page asks of its screen through window.android.
 */
interface JsCallback {
    fun onClose()
    fun onBackPager()
    fun onClose(vararg args: String?)
}
