package adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import au.com.alrirex.db.entity.GiftVoucherRedeem;
import au.com.alrirex.db.entity.GiftVoucherSale;

import app.ui.WidgetUtil;
import app.util.FormatUtil;

import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Gift vouchers in a list. Built with the vouchers only, it shows what was sold (id, name, value).
 * Built with the redeems of the current payment and the amount still to pay, each row also takes
 * the value to redeem from that voucher, kept in the voucher's enteredRedeemValue.
 */
public class GiftVoucherAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<GiftVoucherSale> vouchers;
	// redeems already added to the current payment; null when only sold vouchers are listed
	private final List<GiftVoucherRedeem> redeemed;
	private final double maxRedeem;

	public GiftVoucherAdapter(Context context, List<GiftVoucherSale> vouchers) {
		this(context, vouchers, null, 0d);
	}

	public GiftVoucherAdapter(Context context, List<GiftVoucherSale> vouchers, List<GiftVoucherRedeem> redeemed, double maxRedeem) {
		this.inflater = LayoutInflater.from(context);
		this.vouchers = vouchers;
		this.redeemed = redeemed;
		this.maxRedeem = maxRedeem;
	}

	/**
	 * Remaining value less what the current payment takes from the voucher but has not stored yet.
	 */
	private double getAvailableValue(GiftVoucherSale voucher) {
		double available = voucher.getRemainingValue();
		for (GiftVoucherRedeem r : redeemed) {
			if (r.getId() == null && voucher.getId().equals(r.getGiftVoucher().getId())) {
				available -= r.getRedeemValue();
			}
		}
		return available;
	}

	public int getRedeemableCount() {
		int count = 0;
		for (GiftVoucherSale voucher : vouchers) {
			if (getAvailableValue(voucher) > 0d) {
				count++;
			}
		}
		return count;
	}

	public double getSelectedTotal() {
		double total = 0d;
		for (GiftVoucherSale voucher : vouchers) {
			if (voucher.getEnteredRedeemValue() != null) {
				total += voucher.getEnteredRedeemValue();
			}
		}
		return total;
	}

	@Override
	public int getCount() {
		return vouchers.size();
	}

	@Override
	public GiftVoucherSale getItem(int position) {
		return vouchers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.gift_voucher_adapter, parent, false);
			if (redeemed != null) {
				setupRedeemInput((EditText) v.findViewById(R.id.redeem_value));
			}
		}
		GiftVoucherSale voucher = vouchers.get(position);
		((TextView) v.findViewById(R.id.voucher_id)).setText(voucher.getDisplayId());
		((TextView) v.findViewById(R.id.voucher_name)).setText(voucher.getGiftVoucherMaster().getName());
		TextView expireDate = (TextView) v.findViewById(R.id.expire_date);
		TextView value = (TextView) v.findViewById(R.id.current_value);
		EditText redeemInput = (EditText) v.findViewById(R.id.redeem_value);
		if (redeemed == null) {
			expireDate.setVisibility(View.GONE);
			redeemInput.setVisibility(View.GONE);
			value.setText(FormatUtil.formatNumberPlain(voucher.getGiftVoucherMaster().getValue()));
		} else {
			expireDate.setText(FormatUtil.formatDateOnly(voucher.getExpiryDate()));
			double available = getAvailableValue(voucher);
			value.setText(FormatUtil.formatNumberPlain(available));
			// the tag names the voucher the input writes to; it is cleared while the text is set
			redeemInput.setTag(null);
			redeemInput.setText(FormatUtil.formatNumberPlain(voucher.getEnteredRedeemValue()));
			redeemInput.setEnabled(available > 0d);
			redeemInput.setTag(voucher);
		}
		return v;
	}

	/**
	 * Typing stores the value; focusing an empty input offers what the voucher and the amount still
	 * to pay allow, and leaving it caps the value at what the voucher holds.
	 */
	private void setupRedeemInput(final EditText redeemInput) {
		WidgetUtil.setNumericInputType(redeemInput);
		redeemInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				GiftVoucherSale voucher = (GiftVoucherSale) redeemInput.getTag();
				if (voucher != null) {
					voucher.setEnteredRedeemValue(FormatUtil.parseDouble(s.toString()));
				}
			}
		});
		redeemInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				GiftVoucherSale voucher = (GiftVoucherSale) redeemInput.getTag();
				double available = getAvailableValue(voucher);
				if (hasFocus && voucher.getEnteredRedeemValue() == null) {
					double offer = Math.min(available, maxRedeem - getSelectedTotal());
					if (offer > 0d) {
						redeemInput.setText(FormatUtil.formatNumberPlain(offer));
					}
				} else if (!hasFocus && voucher.getEnteredRedeemValue() != null && voucher.getEnteredRedeemValue() > available) {
					redeemInput.setText(FormatUtil.formatNumberPlain(available));
				}
			}
		});
	}
}
