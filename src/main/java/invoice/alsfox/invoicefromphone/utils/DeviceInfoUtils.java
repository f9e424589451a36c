/*
 * Reports device and build facts from android.os.Build, fixed app version literals, and a device
 * id. The id is generated once and kept through SpUtil under the "DEVICE_ID" key.
 */
package invoice.alsfox.invoicefromphone.utils;

import android.os.Build;

import invoice.alsfox.invoicefromphone.InApp;

import java.util.Locale;
import java.util.UUID;

public class DeviceInfoUtils {

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceProduct() {
        return Build.PRODUCT;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppVersionName() {
        return "1.0.7";
    }

    public static String getAppVersionCode() {
        return String.valueOf(14);
    }




    private static String getUUID() {
        // Math.random() is in [0,1), so this is a single digit from 1 to 9, which keeps the id
        // from starting with 0.
        String pre = String.valueOf((int) (Math.random() * 9 + 1));
        String uuidStr = UUID.randomUUID().toString();
        int hashCodeV = uuidStr.hashCode();
        if(hashCodeV < 0) {
            hashCodeV = - hashCodeV;
        }

        // %014d left-pads the hash to 14 digits, so with a hash of 123456 and a prefix of 7 the id
        // is "700000000123456".
        return pre + String.format(Locale.ENGLISH, "%014d", hashCodeV);
    }

    public static String getDeviceId() {
        String uuid = (String) SpUtil.get(InApp.mContext, "DEVICE_ID", "");
        // A null or empty stored value triggers generation and storage, so a stored non-empty
        // value is reused on later calls.
        if (uuid == null || uuid.isEmpty()) {
            uuid = getUUID();
            SpUtil.put(InApp.mContext, "DEVICE_ID", uuid);
        }
        return uuid;
    }
}
