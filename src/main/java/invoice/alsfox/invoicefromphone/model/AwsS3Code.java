/*
 * Holds a status code and a message, and toString prints both with the message in single quotes.
 */
package invoice.alsfox.invoicefromphone.model;

public class AwsS3Code {

    public int statusCode;

    public String message;

    @Override
    public String toString() {
        return "AwsS3Code{" +
                "statusCode=" + statusCode +
                ", message='" + message + '\'' +
                '}';
    }

}
