/*
 * Activity result contract that opens an image picker, then decodes the picked picture into a
 * Bitmap and passes it with the path given at launch to BitmapUtil.bitmapToPath. It returns true
 * only when all of these steps finish without an exception.
 */
package invoice.alsfox.invoicefromphone.contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.FileDescriptor;

import invoice.alsfox.invoicefromphone.utils.BitmapUtil;

public class SelectPhotoContract extends ActivityResultContract<String, Boolean> {

    private static final String TAG = "SelectPhotoContract";
    /**
     * The target path and context are stored by createIntent because parseResult receives neither,
     * so createIntent must run on this same instance first.
     */
    private String photoPath;
    private Context context;

    @Override
    public Intent createIntent(@NonNull Context context, String path) {
        photoPath = path;
        this.context = context;
        return new Intent(Intent.ACTION_PICK).setType("image/*");
    }

    @Override
    public Boolean parseResult(int resultCode, @Nullable Intent intent) {
        // Any exception while opening, decoding or writing is printed and gives false; a result
        // code other than RESULT_OK also gives false.
        try {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = intent.getData();
                ParcelFileDescriptor parcelFileDescriptor =
                        context.getContentResolver().openFileDescriptor(uri, "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                // The descriptor is closed once decoding finishes, before the bitmap is handed on
                // for writing.
                parcelFileDescriptor.close();
                BitmapUtil.bitmapToPath(bitmap, photoPath);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
