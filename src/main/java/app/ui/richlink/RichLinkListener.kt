/*
 * Implementers get a visibility flag on success and the exception on failure.
 */
package app.ui.richlink

/** What a link preview reports once its page is read: whether it has anything to show, or the failure. */
interface RichLinkListener {
    fun onSuccess(visible: Boolean)
    fun onError(e: Exception)
}
