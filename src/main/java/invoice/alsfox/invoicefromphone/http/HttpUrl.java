/*
 * Host and path constants for the HTTP API. They are interface fields, so they are compile-time
 * constants that Retrofit annotations can reference. Each path starts with a slash and is appended
 * to a base URL.
 */
package invoice.alsfox.invoicefromphone.http;

/**
 * Http请求地址
 */
public interface HttpUrl {

    String BASE_URL = "https://api.app-server.example:7778";

    String BASE_URL_2 = "https://api2.app-server.example:1992";

    String getAwsS3Code = "/v1/invoice/getAwsS3Code";

    String ESTIMATE_UPLOAD = "/v1/invoice/estimatesUpload";

    String INVOICE_UPLOAD = "/v1/invoice/invoiceUpload";

    String SUBSCRIBE = "/v1/googleplay/subscribe";
}
