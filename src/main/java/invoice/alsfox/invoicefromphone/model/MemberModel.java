/*
 * Subscription-query response holding a status code, a message and the token data, with the expiry
 * in epoch milliseconds.
 */
package invoice.alsfox.invoicefromphone.model;

public class MemberModel {
    public String message;
    public int statusCode;
    public TokenInfo data;

    public static class TokenInfo {
        public String purchaseToken;
        public long expiryTimeMillis;
        public int paymentState;
    }
}
