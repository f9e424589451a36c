/*
 * Retrofit endpoint declarations. Each method returns a Call that the caller must enqueue or
 * execute. The paths come from HttpUrl constants and are resolved against the Retrofit instance's
 * base URL. The upload and subscription methods send form-encoded fields.
 */
package invoice.alsfox.invoicefromphone.http;

import invoice.alsfox.invoicefromphone.model.AwsS3Code;
import invoice.alsfox.invoicefromphone.model.MemberModel;
import invoice.alsfox.invoicefromphone.model.UploadModel;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {

    /***
     * 获取S3 Code
     */
    @POST(HttpUrl.getAwsS3Code)
    Call<AwsS3Code> getAwsS3Code();

    /***
     * 上传Estimate
     * @param request
     * @return
     */
    @FormUrlEncoded
    @POST(HttpUrl.ESTIMATE_UPLOAD)
    Call<UploadModel> estimateUpload(@Field("estimatesInfo") String request);

    /***
     * 上传Invoice
     * @param request
     * @return
     */
    @FormUrlEncoded
    @POST(HttpUrl.INVOICE_UPLOAD)
    Call<UploadModel> invoiceUpload(@Field("invoiceInfo") String request);

    /***
     * 查询订阅状态
     * @param purchaseTokens
     * @param packageName
     * @return
     */
    @FormUrlEncoded
    @POST(HttpUrl.SUBSCRIBE)
    Call<MemberModel> querySubscribe(@Field("purchaseTokens") String purchaseTokens, @Field("packageName") String packageName);
}
