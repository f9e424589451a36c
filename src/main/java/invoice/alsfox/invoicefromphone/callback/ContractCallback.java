package invoice.alsfox.invoicefromphone.callback;

public interface ContractCallback {
    /**
     * Receives both a path and a name; one method, so lambdas fit.
     */
    void pickerContract(String contactPath, String contactName);
}
