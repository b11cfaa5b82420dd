package model;

/**
 * One row of the sales projection: a label, the projected amount and the number of bookings or
 * menus counted in it, with a key that orders the rows.
 */
public class ProjectionEntry {

    private String label;
    private int sortKey;
    private double amount;
    private int count;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
