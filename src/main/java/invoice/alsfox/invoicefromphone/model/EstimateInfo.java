/*
 * Upload wrapper that pairs an estimate id and a template with the document's PreviewData.
 */
package invoice.alsfox.invoicefromphone.model;

public class EstimateInfo {
    public String estimateId;
    public String template;
    public PreviewData invoiceInfo;
}
