/*
 * A dialog's two outcomes: confirmed or declined.
 */
package unnamed

interface DialogSubmitListener {
    fun onSubmit()
    fun onCancel()
}
