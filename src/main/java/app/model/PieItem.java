package app.model;

/**
 * One slice of a sales chart: a label, a summed value and the number of sales in it.
 */
public class PieItem {

    private String label;
    private double value;
    private int count;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    // one sale; a sale with no amount yet (an unpaid booking's fee, no tip) counts with nothing added
    public void addValue(Double value) {
        if (value != null) {
            this.value += value;
        }
        count++;
    }

    public void addSale(Double sales, Integer quantity) {
        value += sales;
        count += quantity;
    }
}
