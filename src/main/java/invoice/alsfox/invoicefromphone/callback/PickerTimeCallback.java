/*
 * Single-method listener that receives a time value as a string.
 */
package invoice.alsfox.invoicefromphone.callback;

public interface PickerTimeCallback {
    void setPickerTime(String time);
}
