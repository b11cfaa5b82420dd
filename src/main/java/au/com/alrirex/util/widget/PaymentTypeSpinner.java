/*
 * Spinner listing the payment methods loaded from PaymentMethodMgr, optionally headed by an "all"
 * entry. Selection works through the id as a string: selectPaymentType finds the item whose id
 * matches, and getSelectedPaymentTypeCode returns the selected item's id as a string.
 */
package au.com.alrirex.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import au.com.alrirex.db.entity.PaymentMethod;

import app.db.mgr.PaymentMethodMgr;

import app.util.FormatUtil;
import app.util.LogUtil;

import java.util.List;

import net.alrirex.tapbiz.R;

public class PaymentTypeSpinner extends AppCompatSpinner {
    Context context;
    private List<PaymentMethod> items;

    public PaymentTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // get 'allItemAtFirst' option parameter.
        TypedArray tempType = this.getContext().obtainStyledAttributes(attrs, net.branerel.R.styleable.PaymentTypeSpinner);
        // Index 0 of the styleable is allItemAtFirst, false when absent.
        boolean allItemAtFirst = tempType.getBoolean(0, false);
        tempType.recycle();

        loadItems();

        if(allItemAtFirst){
            // The "all" entry has only a name and is inserted into the list returned by findAll,
            // which must therefore accept insertion.
            PaymentMethod pt = new PaymentMethod();
            pt.setName(context.getString(R.string.all));
            items.add(0, pt);
        }

        // ArrayAdapter shows each PaymentMethod through its toString.
        ArrayAdapter<PaymentMethod> adapter = new ArrayAdapter<>(context, R.layout.spinner_textview, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);
    }

    /**
     * A null code, or one matching no id, selects position 0, which is the "all" entry when
     * present.
     */
    public void selectPaymentType(String code){
        LogUtil.logDebug("PaymentTypeSpinner", "TEST 2 !!!! " + code);
        for(int i = 0 ; i < items.size() ; ++i){
            if((code != null) && code.equals(FormatUtil.integerToString(items.get(i).getId()))){
                this.setSelection(i);
                return;
            }
        }
        this.setSelection(0);
    }

    /**
     * Both setSelection overloads only log the position and delegate.
     */
    @Override
    public void setSelection(int position){
        LogUtil.logDebug("PaymentTypeSpinner", "TEST !!!! " + position);
        super.setSelection(position);
    }

    @Override
    public PaymentMethod getSelectedItem() {
        LogUtil.logDebug("PaymentTypeSpinner", "SELECTED ITEM toString : " + String.valueOf(super.getSelectedItem()));
        return (PaymentMethod)super.getSelectedItem();
    }

    @Override
    public void setSelection(int position, boolean animate) {
        LogUtil.logDebug("PaymentTypeSpinner", "setSelection : " + position);
        super.setSelection(position, animate);
    }

    private void loadItems(){
        items = PaymentMethodMgr.findAll();
    }

    public String getSelectedPaymentTypeCode(){
        // Throws if nothing is selected, because getSelectedItem then returns null.
        return FormatUtil.integerToString(getSelectedItem().getId());
    }
}
