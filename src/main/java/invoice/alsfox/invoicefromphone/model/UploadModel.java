/*
 * Response of the estimate and invoice uploads: a status code and a message, readable through
 * toString.
 */
package invoice.alsfox.invoicefromphone.model;

public class UploadModel {

    public int statusCode;

    public String message;

    @Override
    public String toString() {
        return "UploadModel{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                '}';
    }

}
