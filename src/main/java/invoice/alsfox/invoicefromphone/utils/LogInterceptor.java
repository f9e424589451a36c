package invoice.alsfox.invoicefromphone.utils;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求日志
 * <p>
 * Logs each request and its response and passes them on unchanged. The response body is read
 * through peekBody (at most 64 KB), so the caller still gets the whole body.
 */
public class LogInterceptor implements Interceptor {

    private static final String TAG = "LogInterceptor";

    private static final long MAX_LOG_BODY = 64 * 1024L;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.i(TAG, "request: ----------" + request.method() + " " + request.url()
                + (request.body() != null ? " (" + request.body().contentLength() + " bytes)" : ""));
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.i(TAG, "request failed: ----------" + request.url() + " " + e.getMessage());
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1000000L;
        ResponseBody body = response.peekBody(MAX_LOG_BODY);
        Log.i(TAG, "response: ----------" + response.code() + " " + response.message() + " "
                + response.request().url() + " (" + tookMs + "ms) " + body.string());
        return response;
    }
}
