/*
 * Sends an existing PDF file, named by the path given at construction, to the Android print
 * framework. onLayout reports a document with no page count and, unless cancelled, marks the
 * layout as changed. onWrite then copies the file's bytes unchanged into the destination the
 * framework supplies. The requested page ranges are not read: the whole file is written and
 * reported as all pages.
 */
package invoice.alsfox.invoicefromphone.adapter;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintPDFAdapter extends PrintDocumentAdapter {
    private final String path;
    
    public PrintPDFAdapter(String path) {
        this.path = path;
    }
    
    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal, LayoutResultCallback callback,
                         Bundle metadata) {
        // A cancelled layout must be reported through onLayoutCancelled and end there, with no
        // call to onLayoutFinished.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // Builds the document info the framework asks for, with "Invoice" as the document name and
        // the page count left unset.
        PrintDocumentInfo pdi = new PrintDocumentInfo.Builder("Invoice")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .build();
        callback.onLayoutFinished(pdi, true);
    }
    
    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;
        
        try {
            File file = new File(path);
            input = new FileInputStream(file);
            output = new FileOutputStream(destination.getFileDescriptor());
            
            // Copies in 1 KB chunks until read stops returning a positive count at the end of the
            // file.
            byte[] buf = new byte[1024];
            int bytesRead;
            
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
            
            // Reports all pages as written, which matches the copy because the whole file goes out
            // whatever ranges were requested.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
            
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during opening or copying, such as a missing file, is reported to the
            // framework with the exception text as the message.
            callback.onWriteFailed(e.toString());
            
        } finally {
            try {
                input.close();
                output.close();
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
