package invoice.alsfox.invoicefromphone.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;

import invoice.alsfox.invoicefromphone.InApp;

/**
 * 文件工具类
 * <p>
 * PDFs live under the app's external files folder, next to the photos of
 * {@link InvoiceUtil#createFile(Context)}: Invoice/PDF holds the cached PDF of each bill (sent,
 * shared and printed), Invoice/Export the copy the user opens, named after the bill number.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    private FileUtil() {}

    /**
     * 账单的缓存 PDF 路径: Invoice/PDF/&lt;billUniqueIdentifier&gt;.pdf
     */
    public static String obtainBillPDFPath(String billUniqueIdentifier) {
        return new File(obtainDir("PDF"), billUniqueIdentifier + ".pdf").getAbsolutePath();
    }

    /**
     * 导出的 PDF 路径: Invoice/Export/Bill_&lt;no&gt;_&lt;billUniqueIdentifier&gt;.pdf
     * <p>
     * The bill number ("#007") is reduced to file-name characters ("007"); the identifier keeps
     * the name unique per bill.
     */
    public static String obtainExportPDFPath(String invEstNo, String billUniqueIdentifier) {
        String no = invEstNo == null ? "" : invEstNo.replace("#", "").replaceAll("[^A-Za-z0-9._-]", "_");
        String fileName = no.isEmpty() ? "Bill_" + billUniqueIdentifier + ".pdf" : "Bill_" + no + "_" + billUniqueIdentifier + ".pdf";
        return new File(obtainDir("Export"), fileName).getAbsolutePath();
    }

    /**
     * 文件是否存在
     */
    public static boolean exist(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    /**
     * 删除文件，路径为空或文件不存在时什么也不做
     */
    public static void deleteFile(String path) {
        BitmapUtil.deleteFile(path);
    }

    /**
     * 文件的 content Uri，经由 FileProvider (authority: 包名 + ".provider")
     */
    public static Uri obtainUriByPath(Context context, String path) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }

    /**
     * The folder Invoice/&lt;name&gt; under the external files folder, created if missing, so the
     * PDF writer can write straight to a path in it.
     */
    private static File obtainDir(String name) {
        File dir = new File(InApp.mContext.getExternalFilesDir(null), "Invoice" + File.separator + name);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.i(TAG, "obtainDir: create failed " + dir.getAbsolutePath());
        }
        return dir;
    }
}
