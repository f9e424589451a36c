// Stand-in for Umeng's OnGetOaidListener (not served by the registries): the callback of
// UMConfigure.getOaid, written for this project.
package com.umeng.commonsdk.listener;

/**
 * Receives the result of {@link com.umeng.commonsdk.UMConfigure#getOaid}.
 */
public interface OnGetOaidListener {
    /**
     * @param oaid the device's OAID, or null when there is none
     */
    void onGetOaid(String oaid);
}
