// Stand-in for PayPal Here's invoice item: a name, description, quantity and unit price.
package paypal;

public class PayPalItem {

    final String name;
    final String description;
    final double quantity;
    final double unitPrice;

    public PayPalItem(String name, String description, double quantity, double unitPrice) {
        this.name = name;
        this.description = description;
        this.quantity = quantity;
        this.unitPrice = unitPrice;
    }
}
