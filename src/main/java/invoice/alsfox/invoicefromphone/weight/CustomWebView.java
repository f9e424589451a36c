package invoice.alsfox.invoicefromphone.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * H5账单页面使用的WebView
 * Callers only use the WebView API (settings, client, loadUrl, postDelayed) and hand it to
 * H52PdfTask, so it adds nothing beyond the XML constructors.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
