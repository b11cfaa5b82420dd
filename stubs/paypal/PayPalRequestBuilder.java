// Stand-in for PayPal Here's invoice request helper: collects the invoice fields and items, and its
// Serializer writes them as the URL-encoded JSON invoice that the PayPal Here app is called with.
package paypal;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class PayPalRequestBuilder {

    private final List<PayPalItem> items = new ArrayList<>();
    private String currency;
    private String shipping;
    private String paymentTerms;
    private String note;
    private String merchantAccount;
    private String payerEmail;

    public void addItem(PayPalItem item) {
        items.add(item);
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setShipping(String shipping) {
        this.shipping = shipping;
    }

    public void setPaymentTerms(String paymentTerms) {
        this.paymentTerms = paymentTerms;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setMerchantAccount(String merchantAccount) {
        this.merchantAccount = merchantAccount;
    }

    public void setPayerEmail(String payerEmail) {
        this.payerEmail = payerEmail;
    }

    public static class Serializer {

        public static String serialize(PayPalRequestBuilder builder) {
            try {
                JSONArray itemArray = new JSONArray();
                for (PayPalItem item : builder.items) {
                    itemArray.put(new JSONObject()
                            .put("name", item.name)
                            .put("description", item.description)
                            .put("quantity", Double.toString(item.quantity))
                            .put("unitPrice", Double.toString(item.unitPrice)));
                }
                JSONObject invoice = new JSONObject()
                        .put("paymentTerms", builder.paymentTerms)
                        .put("currencyCode", builder.currency)
                        .put("shippingAmount", builder.shipping)
                        .put("note", builder.note)
                        .put("merchantEmail", builder.merchantAccount)
                        .put("payerEmail", builder.payerEmail)
                        .put("itemList", new JSONObject().put("item", itemArray));
                return Uri.encode(invoice.toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
