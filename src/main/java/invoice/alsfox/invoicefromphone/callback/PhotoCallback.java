package invoice.alsfox.invoicefromphone.callback;

/**
 * Carries a path plus the isSuccess flag; one method, lambda-compatible.
 */
public interface PhotoCallback {
    void photoPath(String imagePath, boolean isSuccess);
}
