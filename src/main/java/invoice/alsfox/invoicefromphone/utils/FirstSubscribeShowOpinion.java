/*
 * Shows the opinion dialog after a first subscription. The flag is cleared before the time check,
 * so each setting of the flag allows at most one attempt. The dialog also appears only if more
 * than 600000 ms (ten minutes) have passed since the last recorded display.
 */
package invoice.alsfox.invoicefromphone.utils;

import android.app.Activity;

import invoice.alsfox.invoicefromphone.InApp;
import invoice.alsfox.invoicefromphone.ui.dialogs.GiveOpinionStatusDialog;

public class FirstSubscribeShowOpinion {
    public static void show(Activity activity) {
        boolean isFirstSubOk = (boolean) SpUtil.get(InApp.mContext, SpUtil.FIRST_SUBSCRIBE, Boolean.FALSE);
        if(isFirstSubOk) {
            SpUtil.put(InApp.mContext, SpUtil.FIRST_SUBSCRIBE, Boolean.FALSE);
            // The default of 700000 ms in the past makes the first check pass when no display time
            // has been stored yet.
            long lastShowDate = (long) SpUtil.get(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis() - 700000L);
            if(System.currentTimeMillis() - lastShowDate > 600000L) {
                SpUtil.put(InApp.mContext, SpUtil.LAST_SHOW_DATE, System.currentTimeMillis());
                GiveOpinionStatusDialog.show(activity);
            }
        }
    }
}
