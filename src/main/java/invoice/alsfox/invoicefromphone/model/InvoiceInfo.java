/*
 * Upload wrapper that pairs an invoice id and a template with the document's PreviewData.
 */
package invoice.alsfox.invoicefromphone.model;

public class InvoiceInfo {
    public String invoiceId;
    public String template;
    public PreviewData invoiceInfo;
}
