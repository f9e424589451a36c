/*
 * Reports either three SkuDetails results (month, year, lifetime) or a failure carrying no data.
 */
package invoice.alsfox.invoicefromphone.callback;

import com.android.billingclient.api.SkuDetails;

public interface QuerySkuCallback {
    void queryOk(SkuDetails monthSkuDetails
            , SkuDetails yearSkuDetails
            , SkuDetails lifetimeSkuDetails);

    void queryFail();
}
