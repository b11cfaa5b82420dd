/*
 * Lists gift voucher sales in a ListView and reorders them by column. The adapter starts with an
 * empty list, which setVouchers replaces by reference. sortBy sorts that list in place using a
 * per-column direction flag and then negates the flag, so repeated sorts on one column alternate
 * between ascending and descending. Rows are recycled, so getView rewrites every field and the
 * expiry highlight on each call.
 */
package au.com.alrirex.activity.account;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.FormatUtil;
import app.util.PackageUtil;

import au.com.alrirex.db.entity.GiftVoucherSale;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.alrirex.tapbiz.R;

public class GiftVoucherReviewListAdapter extends BaseAdapter {

	private List<GiftVoucherSale> vouchers;
	private LayoutInflater inflater;
	/**
	 * Each flag is 1 or -1 and multiplies its column's comparison; 1 gives ascending order on the
	 * first sort.
	 */
	private int voucherIdOrder = 1;
	private int customerOrder = 1;
	private int purchaseDateOrder = 1;
	private int expireDateOrder = 1;
	private int purchasePriceOrder = 1;
	private int initialValueOrder = 1;
	private int remainValueOrder = 1;

	enum GiftVoucherSortColumn {
		VoucherId,
		Customer,
		PurchaseDate,
		ExpireDate,
		InitialValue,
		RemainValue,
		PurchasePrice
	}

	public GiftVoucherReviewListAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Non-null from the start, so getCount works before setVouchers is called.
		vouchers = new ArrayList<GiftVoucherSale>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with the parent and false applies the parent's layout parameters without
			// attaching the row to it.
			convertView = inflater.inflate(R.layout.gift_voucher_review_list_record, parent, false);
		}
		GiftVoucherSale voucher = vouchers.get(position);
		((TextView) convertView.findViewById(R.id.voucher_id)).setText(FormatUtil.padLeft(voucher.getId(), 5));
		TextView customerTextView = (TextView) convertView.findViewById(R.id.customer);
		// Under this package check the customer cell is hidden entirely. Otherwise it shows the
		// owner name, falling back to the payment's customer name when the owner name is empty.
		if (PackageUtil.isTapPosOrTrial()) {
			customerTextView.setVisibility(View.GONE);
		} else {
			String customerName = FormatUtil.isEmpty(voucher.getOwnerCustomerName()) ? voucher.getPayment().getCustomerName() : voucher
					.getOwnerCustomerName();
			customerTextView.setText(customerName);
		}
		((TextView) convertView.findViewById(R.id.purchase_date)).setText(FormatUtil.formatDateOnly(voucher.getPayment().getPaymentDateTime()));
		TextView validTillTextView = (TextView) convertView.findViewById(R.id.valid_till);
		validTillTextView.setText(FormatUtil.formatDateOnly(voucher.getExpiryDate()));
		((TextView) convertView.findViewById(R.id.purchase_price)).setText(FormatUtil.formatNumberPlain(voucher.getPrice()));
		((TextView) convertView.findViewById(R.id.initial_value)).setText(FormatUtil.formatNumberPlain(voucher.getGiftVoucherMaster().getValue()));
		((TextView) convertView.findViewById(R.id.current_value)).setText(FormatUtil.formatNumberPlain(voucher.getRemainingValue()));
		// Both branches set a colour because a recycled row may still carry the blue background of
		// an expired voucher.
		if (voucher.isExpired()) {
			validTillTextView.setBackgroundColor(Color.BLUE);
		} else {
			validTillTextView.setBackgroundColor(Color.TRANSPARENT);
		}
		return convertView;
	}

	public void sortBy(final GiftVoucherSortColumn column) {
		Collections.sort(vouchers, new Comparator<GiftVoucherSale>() {
			@Override
			public int compare(GiftVoucherSale o1, GiftVoucherSale o2) {
				if (column == GiftVoucherSortColumn.VoucherId) {
					// Sorts on getDisplayId, not on the getId value shown in the row.
					return o1.getDisplayId().compareTo(o2.getDisplayId()) * voucherIdOrder;
				} else if (column == GiftVoucherSortColumn.Customer) {
					// Sorts on the owner name alone, without the payment-customer fallback used
					// for display. With customerOrder 1, vouchers with no owner name come last,
					// and two missing names compare equal.
					if (o1.getOwnerCustomerName() == null) {
						return o2.getOwnerCustomerName() == null ? 0 : customerOrder;
					} else if (o2.getOwnerCustomerName() == null) {
						return customerOrder * -1;
					} else {
						return o1.getOwnerCustomerName().compareTo(o2.getOwnerCustomerName()) * customerOrder;
					}
				} else if (column == GiftVoucherSortColumn.PurchaseDate) {
					// These columns are compared without null checks. Every voucher needs a
					// payment with a date, an expiry date, a master with a value, a remaining
					// value and a price, or the sort throws.
					return o1.getPayment().getPaymentDateTime().compareTo(o2.getPayment().getPaymentDateTime()) * purchaseDateOrder;
				} else if (column == GiftVoucherSortColumn.ExpireDate) {
					return o1.getExpiryDate().compareTo(o2.getExpiryDate()) * expireDateOrder;
				} else if (column == GiftVoucherSortColumn.InitialValue) {
					return o1.getGiftVoucherMaster().getValue().compareTo(o2.getGiftVoucherMaster().getValue()) * initialValueOrder;
				} else if (column == GiftVoucherSortColumn.RemainValue) {
					return o1.getRemainingValue().compareTo(o2.getRemainingValue()) * remainValueOrder;
				} else if (column == GiftVoucherSortColumn.PurchasePrice) {
					return o1.getPrice().compareTo(o2.getPrice()) * purchasePriceOrder;
				}
				return 0;
			}
		});
		// The flag is negated after sorting, so the next sort on the same column runs the other
		// way while other columns keep their own flags.
		if (column == GiftVoucherSortColumn.VoucherId) {
			voucherIdOrder *= -1;
		} else if (column == GiftVoucherSortColumn.Customer) {
			customerOrder *= -1;
		} else if (column == GiftVoucherSortColumn.PurchaseDate) {
			purchaseDateOrder *= -1;
		} else if (column == GiftVoucherSortColumn.ExpireDate) {
			expireDateOrder *= -1;
		} else if (column == GiftVoucherSortColumn.InitialValue) {
			initialValueOrder *= -1;
		} else if (column == GiftVoucherSortColumn.RemainValue) {
			remainValueOrder *= -1;
		} else if (column == GiftVoucherSortColumn.PurchasePrice) {
			purchasePriceOrder *= -1;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return vouchers.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is narrowed to int and then widened to long, so it must be non-null.
		return vouchers.get(position).getId().intValue();
	}

	@Override
	public GiftVoucherSale getItem(int position) {
		return vouchers.get(position);
	}

	public void setVouchers(List<GiftVoucherSale> vouchers) {
		// Held by reference, without notifying observers. Call notifyDataSetChanged afterwards,
		// and expect later sorts to reorder the caller's list.
		this.vouchers = vouchers;
	}
}
