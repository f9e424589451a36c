/*
 * Reports an upload outcome: fail takes no arguments, success receives a URL string.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface UploadFileCallback {
    void fail();
    void success(String url);
}
