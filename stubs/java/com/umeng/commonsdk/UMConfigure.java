// Stand-in for Umeng's UMConfigure (not served by the registries): the OAID lookup exactly as
// MoreActivity calls it, written for this project. No analytics service is built in, so there is
// never a device id to give.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.listener.OnGetOaidListener;

public class UMConfigure {

    private UMConfigure() {
    }

    /**
     * Answers at once, on the calling thread, with no id (null): this build has no analytics
     * service to ask. Callers treat an empty answer as "no ID line".
     */
    public static void getOaid(Context context, OnGetOaidListener listener) {
        listener.onGetOaid(null);
    }
}
