// Stand-in for MPAndroidChart's Utils (the library is not served by the registries): the two
// helpers the app calls, written for this project.
package com.github.mikephil.charting.utils;

import android.os.Build;

import java.util.Locale;

public class Utils {

    private Utils() {
    }

    /**
     * The number rounded to digitCount decimals, with "," between thousands when separateThousands
     * is set, for example formatNumber(1234.4f, 0, true) is "1,234".
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        String pattern = (separateThousands ? "%,." : "%.") + digitCount + "f";
        return String.format(Locale.US, pattern, number);
    }

    /**
     * The API level of the device.
     */
    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }
}
