package invoice.alsfox.invoicefromphone.utils;

import android.os.Handler;
import android.os.Looper;
import android.print.PdfWriteHelper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.util.Log;
import android.webkit.WebView;

import java.io.File;

import invoice.alsfox.invoicefromphone.callback.H52PdfCallback;

/**
 * H5 页面转 PDF
 * <p>
 * Writes the document shown in a WebView to a PDF file (A4, 600 dpi, no margins) through the
 * WebView's print adapter. Use one instance per file. The callback runs once, on the main thread,
 * after the file was closed. It has no error path: when the write fails, the partial file is
 * deleted (so the next attempt renders again instead of reusing it) and the callback still runs,
 * so the caller's loading dialog closes.
 */
public class H52PdfTask {

    private static final String TAG = "H52PdfTask";

    private boolean mFinished;

    public void webViewToPdf(WebView webView, String path, H52PdfCallback callback) {
        final File file = new File(path);
        PrintAttributes attributes = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        try {
            PrintDocumentAdapter adapter = webView.createPrintDocumentAdapter(file.getName());
            PdfWriteHelper.write(adapter, attributes, file, success -> onDone(file, success, callback));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "webViewToPdf: ----------" + e.getMessage());
            onDone(file, false, callback);
        }
    }

    private void onDone(File file, boolean success, H52PdfCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> onDone(file, success, callback));
            return;
        }
        if (mFinished) {
            return;
        }
        mFinished = true;
        if (!success) {
            Log.i(TAG, "onDone: pdf write failed " + file.getAbsolutePath());
            BitmapUtil.deleteFile(file.getAbsolutePath());
        }
        callback.onWriteFinished();
    }
}
