package invoice.alsfox.invoicefromphone.callback;

public interface ContractCallback {
    /**
     * Receives the picked contact's name and phone number; one method, so lambdas fit.
     */
    void pickerContract(String name, String phoneNumber);
}
