/*
 * Feeds a list view with one row per checkout, showing payment type, date, primary amount, an
 * optional second payment, an optional refund, vouchers redeemed, customer name and a memo marker.
 * getView fills a new or recycled row from the checkout at that position and tints the row whose
 * id matches selectedId. sortBy reorders the shared records list in place with a comparator for
 * the chosen column. It then flips that column's direction, so the next call on the same column
 * sorts the other way, and asks the list to redraw.
 */
package au.com.alrirex.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.alrirex.db.entity.Checkout;

import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.PackageUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alrirex.tapbiz.R;

public class PaymentListAdapter extends BaseAdapter{
	
	/**
	 * The list passed to the constructor is sorted in place by sortBy, so whoever holds the same
	 * list sees the new order too.
	 */
	private List<Checkout> records;
	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * Id of the row to highlight; 0 means none, so a checkout whose id is 0 is never highlighted.
	 */
	int selectedId;
	enum SortColumn {DATE, Total, PaymentType, Voucher, Name};
	/**
	 * Each order field is 1 or -1 and multiplies the comparator result; it starts at 1, so the
	 * first sort on a column is ascending, the second descending, and so on.
	 */
	private int dateOrder = 1;
	private int totalOrder = 1;
	private int paymentTypeOrder = 1;
	private int voucherOrder = 1;
	private int nameOrder = 1;
		
	public PaymentListAdapter(Context context, List<Checkout> records){
		this.records = records;
		this.context = context;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount(){
		return records.size();
	}
	public Checkout getItem(int position){
		return records.get(position);
	}
	public long getItemId(int position){
		return records.get(position).getId();
	}
	public View getView(int position, View convertView, ViewGroup parent){
		int ZERO_OR_INVISIBLE = 0; //0 for visible

		if(convertView == null){
			convertView = inflater.inflate(R.layout.payment_review_list_record, parent, false);
		} 
		
		Checkout checkout = records.get(position);
		// The background is also set in the else branch, because a recycled view may still carry
		// the highlight from another row.
		if(selectedId != 0 && checkout.getId() == selectedId)
			convertView.setBackgroundColor(context.getResources().getColor(R.color.cyan_50));
		else
			convertView.setBackgroundColor(Color.TRANSPARENT);//for transparent		
		
		TextView paymentType = ((TextView)convertView.findViewById(R.id.payment_type)); 
		if(checkout.getPaymentMethod() != null)
			paymentType.setText(checkout.getPaymentMethod().getName());
		else
			paymentType.setText(context.getString(R.string.not_available));
		
		((TextView)convertView.findViewById(R.id.sale_date)).setText(FormatUtil.formatShortDateAndTime(checkout.getPaymentDateTime()));		
		((TextView)convertView.findViewById(R.id.payment)).setText(FormatUtil.formatNumberPlain(checkout.calcGrossSales() - checkout.getSumVoucherRedeem() - checkout.getSalesForPayment2() + checkout.calcRefundTotal())); 

		
		// The primary amount above is gross sales less vouchers and the second payment, plus the
		// refund total: gross 100, vouchers 10, second payment 30 and no refund show 60. Any
		// non-zero second payment shows its own amount and method in this layout.
		LinearLayout secondPaymentLayout =(LinearLayout) convertView.findViewById(R.id.payment_2_layout); 
		if(checkout.getSalesForPayment2() != 0){
			secondPaymentLayout.setVisibility(LinearLayout.VISIBLE);
			((TextView)convertView.findViewById(R.id.payment_2)).setText(FormatUtil.formatNumberPlain(checkout.getSalesForPayment2()));		
			((TextView)convertView.findViewById(R.id.payment_type_2)).setText(checkout.getPaymentMethod2().getName());
		} else {
			secondPaymentLayout.setVisibility(LinearLayout.GONE);
		}
		LinearLayout refundLayout = (LinearLayout)convertView.findViewById(R.id.refund_layout);
		// The refund row appears only when a refund date is set, and its amount is prefixed with a
		// down-pointing triangle.
		if(checkout.getRefundDateTime() != null){
			refundLayout.setVisibility(LinearLayout.VISIBLE);
			((TextView)convertView.findViewById(R.id.refund)).setText(String.format("\u25bc %s", FormatUtil.formatNumberPlain(checkout.calcRefundTotal())));
		} else {
			refundLayout.setVisibility(LinearLayout.GONE);
		}
		
		((TextView)convertView.findViewById(R.id.voucher)).setText(FormatUtil.formatNumberPlain(checkout.getSumVoucherRedeem()));
		TextView nameView = (TextView)convertView.findViewById(R.id.name);
		// The name cell is hidden when PackageUtil.isTapPosOrTrial() is true, the same check the
		// list fragment uses to hide the name header.
		if(PackageUtil.isTapPosOrTrial())
			nameView.setVisibility(View.GONE);
		else
			nameView.setText(checkout.getCustomerName());
		// The memo marker is shown when the memo is non-empty, since 0 equals View.VISIBLE, and
		// keeps its space as INVISIBLE otherwise.
		convertView.findViewById(R.id.memo).setVisibility(FormatUtil.isEmpty(checkout.getMemo()) ? View.INVISIBLE : ZERO_OR_INVISIBLE);
		
		return convertView;
	}
	/**
	 * The sort uses the column's current direction; the flip after it only affects the next call.
	 */
	public void sortBy(final SortColumn sortColumn){
		Collections.sort(records, new Comparator<Checkout>(){

			@Override
			public int compare(Checkout lhs, Checkout rhs) {
				int result = 0;
				if(sortColumn == SortColumn.DATE){
					result = lhs.getPaymentDateTime().compareTo(rhs.getPaymentDateTime()) * dateOrder;
					LogUtil.logDebugFormat("PaymentListAdapter", "sorting : %s %s %b %d"
							, FormatUtil.formatDateAndTime(lhs.getPaymentDateTime())
							, FormatUtil.formatDateAndTime(rhs.getPaymentDateTime())
							, dateOrder, result);					
				} else if( sortColumn == SortColumn.PaymentType ){
					// If either side has no payment method the pair is not compared by name; a
					// missing method orders before a present one, in the current direction.
					if(lhs.getPaymentMethod() == null || rhs.getPaymentMethod() == null)
						return ((lhs.getPaymentMethod() == null ? 0 : 1) - (rhs.getPaymentMethod() == null ? 0 : 1)) * paymentTypeOrder;
					else
						result = lhs.getPaymentMethod().getName().compareTo(rhs.getPaymentMethod().getName()) * paymentTypeOrder;
				} else if( sortColumn == SortColumn.Total){
					// Total compares gross sales minus vouchers as doubles; with totalOrder 1, a
					// checkout at 100 - 10 = 90 sorts before one at 120 - 0 = 120.
					result = Double.valueOf(lhs.calcGrossSales() - lhs.getSumVoucherRedeem()
							).compareTo(Double.valueOf(rhs.calcGrossSales() - rhs.getSumVoucherRedeem())) * totalOrder;
				} else if( sortColumn == SortColumn.Voucher ){
					result = lhs.getSumVoucherRedeem().compareTo(rhs.getSumVoucherRedeem()) * voucherOrder;
				} else if(sortColumn == SortColumn.Name){
					// Missing customer names sort before present ones when nameOrder is 1 and
					// after them when it is -1; two missing names compare equal.
					if(lhs.getCustomerName() == null || rhs.getCustomerName() == null)
						return ((lhs.getCustomerName() == null ? 0 : 1) - (rhs.getCustomerName() == null ? 0 : 1)) * nameOrder;
					else
						result = lhs.getCustomerName().compareTo(rhs.getCustomerName()) * nameOrder;
				}
				return result;
			}});
		
		// The direction is flipped only after sorting, so the stored value is the one the next tap
		// on this column will use.
		if(sortColumn == SortColumn.DATE){
			dateOrder *= -1;
		} else if(sortColumn == SortColumn.PaymentType) {
			paymentTypeOrder *= -1;
		} else if(sortColumn == SortColumn.Total){
			totalOrder *= -1;
		} else if(sortColumn == SortColumn.Voucher){
			voucherOrder *= -1;
		} else if(sortColumn == SortColumn.Name){
			nameOrder *= -1;
		}
		notifyDataSetChanged();
	}
	public void setSelectedId(int id) {
		this.selectedId = id;
	}
}
