/*
 * Single-method listener that receives a Client object from its caller.
 */
package invoice.alsfox.invoicefromphone.callback;

import invoice.alsfox.invoicefromphone.db.Client;

public interface ClientsSearchCallback {
    void searchClient(Client client);
}
