/*
 * AppConfigModel's results, delivered on its background thread; status -1 means no HTTP reply
 * came.
 */
package unnamed

interface AppConfigListener {
    fun onSuccess(status: Int, message: String?)
    fun onFail(status: Int, message: String?)
}
