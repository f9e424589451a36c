/*
 * Source-retention annotation grouping four distinct int constants; the annotation itself is
 * discarded after compilation.
 */
package invoice.alsfox.invoicefromphone.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GoogleNextFlag {
    int NEXT_NONE = 400;
    int NEXT_QUERY_SKU = 100;
    int NEXT_SUBSCRIBE = 101;
    int NEXT_QUERY_MEMBER = 102;
}
