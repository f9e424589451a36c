/*
 * Drives a PrintDocumentAdapter through start, layout, write and finish, so that its output lands
 * in a given file. write calls onStart and onLayout, and the layout callback opens the file and
 * asks onWrite for all pages. Every layout or write outcome, success or not, ends in finish.
 * finish closes the descriptor if one was opened, calls onFinish and then reports to the listener.
 * The adapter's order is kept: onStart before onLayout, onWrite only after layout finished, and
 * onFinish last.
 */
package android.print;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * Runs a {@link PrintDocumentAdapter} through layout and write into a file, without the print
 * dialog. It lives in package android.print because the constructors of
 * {@link PrintDocumentAdapter.LayoutResultCallback} and
 * {@link PrintDocumentAdapter.WriteResultCallback} are hidden from apps.
 */
public class PdfWriteHelper {

    private static final String TAG = "PdfWriteHelper";

    /**
     * Called once, after the file descriptor was closed.
     */
    public interface OnWriteListener {
        void onWriteDone(boolean success);
    }

    private PdfWriteHelper() {}

    /**
     * No value is returned. Each outcome path of the shown callbacks calls finish once, so the
     * listener hears the result through onWriteDone.
     */
    public static void write(final PrintDocumentAdapter adapter, PrintAttributes attributes, final File file, final OnWriteListener listener) {
        adapter.onStart();
        adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                final ParcelFileDescriptor descriptor;
                try {
                    // MODE_CREATE makes the file if it is missing, and MODE_TRUNCATE empties an
                    // existing one, so bytes of an older, longer document cannot remain after the
                    // new one.
                    descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_CREATE
                            | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_READ_WRITE);
                } catch (IOException e) {
                    Log.i(TAG, "onLayoutFinished: open failed " + e.getMessage());
                    // No descriptor exists yet, so null is passed and finish skips the close. The
                    // adapter still gets onFinish.
                    finish(adapter, null, listener, false);
                    return;
                }
                // This CancellationSignal is held by no one else, so this helper never cancels the
                // write itself.
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, descriptor, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        // A finished write still reports false if closing the descriptor fails in
                        // finish.
                        finish(adapter, descriptor, listener, true);
                    }

                    @Override
                    public void onWriteFailed(CharSequence error) {
                        Log.i(TAG, "onWriteFailed: " + error);
                        finish(adapter, descriptor, listener, false);
                    }

                    @Override
                    public void onWriteCancelled() {
                        Log.i(TAG, "onWriteCancelled");
                        finish(adapter, descriptor, listener, false);
                    }
                });
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                Log.i(TAG, "onLayoutFailed: " + error);
                finish(adapter, null, listener, false);
            }

            @Override
            public void onLayoutCancelled() {
                Log.i(TAG, "onLayoutCancelled");
                finish(adapter, null, listener, false);
            }
        }, new Bundle());
    }

    /**
     * ok starts as the callback's verdict and drops to false when close throws. The descriptor is
     * closed before onFinish and before the listener runs, so the listener sees a complete, closed
     * file.
     */
    private static void finish(PrintDocumentAdapter adapter, ParcelFileDescriptor descriptor, OnWriteListener listener, boolean success) {
        boolean ok = success;
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                Log.i(TAG, "finish: close failed " + e.getMessage());
                ok = false;
            }
        }
        // Runs on every path, including a failed open and a failed layout, so each onStart is
        // paired with an onFinish.
        adapter.onFinish();
        listener.onWriteDone(ok);
    }
}
