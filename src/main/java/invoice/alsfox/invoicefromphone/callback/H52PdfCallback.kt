/*
 * Defines a one-method callback that lets implementers hear when writing completes.
 */
package invoice.alsfox.invoicefromphone.callback

interface H52PdfCallback {
    fun onWriteFinished()
}
