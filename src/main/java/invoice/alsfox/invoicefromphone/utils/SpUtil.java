/*
 * Wraps SharedPreferences in one untyped put and one untyped get, and defines the key names that
 * callers share. Both methods choose a branch from the runtime type of the value or default they
 * are passed, through the same four-way instanceof chain. Every call fetches the preferences again
 * through obtainSp; this class keeps no state of its own.
 */
package invoice.alsfox.invoicefromphone.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 * <p>
 * All values live in one preferences file, whichever context the caller passes. A value is read
 * with the getter that matches the type of the default, so callers must always use the same type
 * for a key (String, Integer, Boolean or Long).
 */
public class SpUtil {

    /**
     * Renaming this file points every call at a different, empty file, so values saved earlier
     * would no longer be read.
     */
    private static final String FILE_NAME = "invoice_sp";

    /**
     * These strings are the names stored on disk; renaming one leaves the data saved under the old
     * name unreachable.
     */
    public static final String APP_FIRST_OPEN_TIME = "app_first_open_time";
    public static final String BILL_NO = "bill_no";
    public static final String CREATE_BILL_COUNT = "create_bill_count";
    public static final String CREATE_CLIENT_COUNT = "create_client_count";
    public static final String CREATE_ITEM_COUNT = "create_item_count";
    public static final String EMAIL_MESSAGE = "email_message";
    public static final String Est_Notes = "est_notes";
    public static final String FIRST_CREATE_BILL = "first_create_bill";
    public static final String FIRST_DAY_SHOW = "first_day_show";
    public static final String FIRST_SUBSCRIBE = "first_subscribe";
    public static final String Inv_Notes = "inv_notes";
    public static final String LAST_SHOW_DATE = "last_show_date";
    public static final String SECOND_DAY_SHOW = "second_day_show";
    public static final String THIRD_DAY_SHOW = "third_day_show";

    private SpUtil() {}

    private static SharedPreferences obtainSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = obtainSp(context).edit();
        // A null value matches no branch and reaches the exception, so this method can neither
        // store null nor remove a key.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            throw new IllegalArgumentException("Unsupported value type for key " + key + ": " + value);
        }
        // apply updates the in-memory copy at once and writes to disk asynchronously, without
        // returning a success result.
        editor.apply();
    }

    /**
     * 读取数据，返回值的类型与默认值相同
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = obtainSp(context);
        // If the key was saved with another type, the typed getter throws ClassCastException
        // instead of returning the default; for example, put(BILL_NO, 5) followed by get(BILL_NO,
        // "") fails.
        if (defaultValue instanceof String) {
            return sp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        }
        // A null default also lands here, because null is an instance of none of the four types.
        throw new IllegalArgumentException("Unsupported default type for key " + key + ": " + defaultValue);
    }
}
