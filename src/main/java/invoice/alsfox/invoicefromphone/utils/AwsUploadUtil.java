package invoice.alsfox.invoicefromphone.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import invoice.alsfox.invoicefromphone.callback.UploadFileCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传到 S3
 * <p>
 * A file is sent as an HTTP PUT of its bytes to the bucket host under a new key
 * ("bill/" + unique name + the file's extension). The callback gets the key, without a leading
 * slash, so that bucket host + key is the public address of the file. Exactly one of success and
 * fail is called per upload, on the main thread.
 */
public class AwsUploadUtil {

    private static final String TAG = "AwsUploadUtil";

    private static final String BUCKET_HOST = "https://s3.bills.example/";

    private static final String FOLDER = "bill/";

    private static AwsUploadUtil instance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OkHttpClient mOkHttpClient;

    private AwsUploadUtil() {}

    public static synchronized AwsUploadUtil getInstance() {
        if (instance == null) {
            instance = new AwsUploadUtil();
        }
        return instance;
    }

    /**
     * 网络请求客户端: 15 秒超时，带日志
     */
    public OkHttpClient createOkHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        builder.addInterceptor(new LogInterceptor());
        return builder.build();
    }

    /**
     * 上传文件
     *
     * @param path     本地文件路径
     * @param callback 成功时返回文件的 key
     */
    public void upload(String path, UploadFileCallback callback) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            Log.i(TAG, "upload: ----------file not found " + path);
            mMainHandler.post(callback::fail);
            return;
        }
        String extension = obtainExtension(file.getName());
        final String key = FOLDER + UUID.randomUUID().toString().replace("-", "") + extension;
        RequestBody body = RequestBody.create(MediaType.parse(obtainContentType(extension)), file);
        Request request = new Request.Builder()
                .url(BUCKET_HOST + key)
                .put(body)
                .build();
        if (mOkHttpClient == null) {
            mOkHttpClient = createOkHttpClient();
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.i(TAG, "onFailure: ----------" + e.getMessage());
                mMainHandler.post(callback::fail);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                boolean successful = response.isSuccessful();
                Log.i(TAG, "onResponse: ----------" + response.code() + " " + key);
                response.close();
                if (successful) {
                    mMainHandler.post(() -> callback.success(key));
                } else {
                    mMainHandler.post(callback::fail);
                }
            }
        });
    }

    /**
     * ".jpg" for "1690000000000.jpg", "" when the name has no extension.
     */
    private static String obtainExtension(String fileName) {
        int index = fileName.lastIndexOf('.');
        if (index <= 0 || index == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(index).toLowerCase(Locale.ENGLISH);
    }

    private static String obtainContentType(String extension) {
        switch (extension) {
            case ".jpg":
            case ".jpeg":
                return "image/jpeg";
            case ".png":
                return "image/png";
            default:
                return "application/octet-stream";
        }
    }
}
