/*
 * Backs the checkout list. It holds an ordered list of priced entries (bookings, goods sale items
 * and gift voucher sales), binds one swipeable row per entry, and recomputes the total, subtotal,
 * tax, discount and net labels that the host activity passes in. Typing in a row reaches its entry
 * through TextWatchers stored in each field's tag. bindView detaches the previous watchers before
 * refilling a recycled row, then attaches new ones bound to the current entry. Row edits,
 * additions and removals end in updateTotals, which first spreads the shared discount when the
 * activity is not in individual-discount mode. In read-only mode the normal inputs are disabled
 * and refund fields move value from the paid amount to the refunded amount.
 */
package au.com.alrirex.activity.checkout;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.adapter.ListItemAdapter;
import app.db.mgr.GiftVoucherRedeemMgr;
import app.ui.WidgetUtil;
import app.util.AppConstants;
import app.util.LogUtil;
import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.AppPreferences;
import app.util.TaxCalculator;

import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.GiftVoucherSale;
import au.com.alrirex.db.entity.PriceItem;
import au.com.alrirex.db.entity.Priced;
import au.com.alrirex.db.entity.SaleItem;
import au.com.alrirex.util.widget.TaxRateSpinner;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * closeAllItems, called below but not defined here, comes from ListItemAdapter; this class
 * supplies the row layout, the binding and the totals.
 */
public class CheckOutListAdapter extends ListItemAdapter {

    /**
     * These five labels are written only by updateTotals, each time the totals are recomputed.
     */
    private final TextView totalView;
    private final TextView taxView;
    private final TextView subtotalView;
    private final TextView discountView;
    private final TextView netView;

    /**
     * Used for payer fields, the discount mode group, the shared discount value, strings and
     * starting activities.
     */
    private final CheckOutActivity activity;

    /**
     * Besides switching rows to refund editing, readOnly changes the tax math in updateTotals: tax
     * is then extracted from prices as if they were tax inclusive.
     */
    private boolean readOnly;
    /**
     * Set by removeBooking and never cleared in this class; once true, addItem overwrites the
     * price of every later item with its default price.
     */
    private boolean bookingRemoved = false;

    /**
     * Row position equals index in this list; getItems hands out this same list, so outside
     * changes show only after refresh.
     */
    private final List<Priced> items = new ArrayList<Priced>();

    private final LayoutInflater inflater;

    CheckOutListAdapter(Context context, TextView totalView, TextView subtotalView, TextView taxView, TextView discountView,
            TextView netView, boolean readOnly) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.totalView = totalView;
        this.taxView = taxView;
        // The context must be a CheckOutActivity, otherwise the constructor throws
        // ClassCastException.
        this.activity = (CheckOutActivity) context;
        this.discountView = discountView;
        this.netView = netView;
        this.readOnly = readOnly;
        this.subtotalView = subtotalView;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe_layout;
    }

    /* (Non Javadoc)
     * @see app.adapter.ListItemAdapter#generateView(int, android.view.ViewGroup)
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        // attachToRoot is false because the list view attaches the returned row itself.
        return inflater.inflate(R.layout.check_out_list_record, parent, false);
    }

    /* (Non Javadoc)
     * @see app.adapter.ListItemAdapter#bindView(int, android.view.View)
     */
    @SuppressWarnings("deprecation")
    @Override
    public void bindView(final int position, final View row) {
        // Rows are recycled, so every visibility, enabled state and text this row can carry is set
        // again for the current item.
        WidgetUtil.applyViewStyling(row);
        row.setPadding(0, 15, 0, 15);

        TextView goodsNameView = (TextView) row.findViewById(R.id.goods_name);
        TextView customerNameView = (TextView) row.findViewById(R.id.customer_name);
        EditText quantityView = (EditText) row.findViewById(R.id.quantity);
        EditText priceView = (EditText) row.findViewById(R.id.price);
        EditText discountValueView = (EditText) row.findViewById(R.id.discount_value);
        EditText discountRateView = (EditText) row.findViewById(R.id.discount_rate);
        EditText refundPriceView = (EditText) row.findViewById(R.id.refund_price);
        EditText refundQuantityView = (EditText) row.findViewById(R.id.refund_quantity);
        EditText refundTipView = (EditText) row.findViewById(R.id.tip_refund);
        EditText tipView = (EditText) row.findViewById(R.id.tip);

        // Old watchers must go before any setText below; otherwise filling a recycled row would
        // fire watchers still bound to the item it showed before and overwrite that item's values.
        resetWatchers(priceView, quantityView, discountValueView, discountRateView, tipView, refundQuantityView, refundPriceView,
                refundTipView);

        LinearLayout discountRateLayout = (LinearLayout) row.findViewById(R.id.discount_rate_layout);
        // In shared-discount mode the per-row rate is hidden and the value locked, because
        // applyDiscounts computes each item's discount from the activity's single value.
        discountRateLayout.setVisibility((isDiscountIndividual() ? View.VISIBLE : View.GONE));
        discountValueView.setEnabled(isDiscountIndividual());

        TaxRateSpinner taxRateSpinner = (TaxRateSpinner) row.findViewById(R.id.tax_rate_spinner);
        View spinnerParent = (LinearLayout) taxRateSpinner.getParent();
        // Shown again because the gift voucher branch hides it, and this row may have shown a
        // voucher before.
        spinnerParent.setVisibility(View.VISIBLE);

        discountValueView.setText("");
        discountRateView.setText("");
        tipView.setText("");

        WidgetUtil.setNumericInputType(priceView);
        WidgetUtil.setNumericInputType(discountRateView);
        WidgetUtil.setNumericInputType(discountValueView);
        WidgetUtil.setNumericInputType(tipView);

        // The item is captured by every listener created below, so each listener edits the entry
        // this row was bound to.
        Priced item = items.get(position);
        if (readOnly) {
            ((SwipeLayout) row.findViewById(R.id.swipe_layout)).setSwipeEnabled(false);
            priceView.setEnabled(false);
            quantityView.setEnabled(false);
            discountValueView.setEnabled(false);
            discountRateView.setEnabled(false);
            taxRateSpinner.setEnabled(false);
            tipView.setEnabled(false);
        }
        // Refund price editing is offered in read-only mode for bookings and goods, but not for
        // gift vouchers.
        row.findViewById(R.id.refund_layout).setVisibility(readOnly && !(item instanceof GiftVoucherSale) ? View.VISIBLE : View.GONE);
        row.findViewById(R.id.tip_refund_layout).setVisibility((readOnly ? View.VISIBLE : View.GONE));

        // INVISIBLE rather than GONE keeps the tax column's space in read-only rows.
        row.findViewById(R.id.tax_layout).setVisibility((readOnly ? View.INVISIBLE : View.VISIBLE));
        row.findViewById(R.id.discount_layout).setVisibility((readOnly ? View.GONE : View.VISIBLE));

        if (item instanceof Booking) {
            row.findViewById(R.id.ServiceLayout).setVisibility(View.VISIBLE);
            row.findViewById(R.id.GoodsLayout).setVisibility(View.GONE);
            Booking booking = (Booking) item;
            customerNameView.setText(booking.getCustomer().getName());
            TextView stylistView = (TextView) row.findViewById(R.id.stylist);
            TextView stylistLabelView = (TextView) row.findViewById(R.id.stylist_label);
            AppCompatCheckBox directCheckBox = (AppCompatCheckBox) row.findViewById(R.id.cb_direct);
            // A booking with an unassigned stylist is shown as a kennel stay with check-in and
            // check-out date-times instead of a date with start and end times.
            if (!booking.isUnassignedStylist()) {
                stylistView.setText(booking.getStylist().getName());
                stylistLabelView.setText(activity.getString(R.string.stylist));
                stylistView.setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.date)).setText(FormatUtil.formatDateOnly(booking.getStartDateTime()));
                ((TextView) row.findViewById(com.fenvevo.identity.R.id.start)).setText(FormatUtil.formatTime(booking.getStartDateTime()));
                ((TextView) row.findViewById(com.fenvevo.identity.R.id.end)).setText(FormatUtil.formatTime(booking.getEndDateTime()));
                row.findViewById(R.id.appointment_time_layout).setVisibility(View.VISIBLE);
                row.findViewById(R.id.kennel_time_layout).setVisibility(View.GONE);
            } else {
                stylistLabelView.setText(activity.getString(R.string.kennel_pet_hotel));
                stylistView.setVisibility(View.GONE);
                ((TextView) row.findViewById(R.id.kennel_check_in)).setText(FormatUtil.formatDateAndTime(booking.getStartDateTime()));
                ((TextView) row.findViewById(R.id.kennel_check_out)).setText(FormatUtil.formatDateAndTime(booking.getEndDateTime()));
                row.findViewById(R.id.appointment_time_layout).setVisibility(View.GONE);
                row.findViewById(R.id.kennel_time_layout).setVisibility(View.VISIBLE);
            }
            ((TextView) row.findViewById(R.id.service_menu)).setText(booking.getServiceMenuText(false));
            // Bookings have no editable quantity; INVISIBLE keeps the column's space.
            row.findViewById(R.id.layout_quantity).setVisibility(View.INVISIBLE);
            row.findViewById(R.id.layout_refund_quantity).setVisibility(View.GONE);
            row.findViewById(R.id.refund_dummy).setVisibility(View.GONE);

            // The tip row is hidden only when tips are disabled and no tip was recorded, so an
            // existing tip stays visible after tips are turned off.
            if (!AppPreferences.isTipEnabled() && booking.getTip() == null) {
                row.findViewById(R.id.tip_layout).setVisibility(View.GONE);
            } else {
                row.findViewById(R.id.tip_layout).setVisibility(View.VISIBLE);
                double tip = booking.getTip() == null ? 0 : booking.getTip();
                double refundTip = booking.getRefundTip() == null ? 0 : booking.getRefundTip();

                directCheckBox.setVisibility(readOnly ? View.GONE : View.VISIBLE);
                // The listener is removed before setChecked so that restoring the state doesn't
                // write back into this booking or a previously bound one.
                directCheckBox.setOnCheckedChangeListener(null);
                directCheckBox.setChecked(booking.getTipType() == AppConstants.PRINT_ON);
                directCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        booking.setTipType(isChecked ? AppConstants.PRINT_ON : AppConstants.PRINT_OFF);
                    }
                });

                // In read-only mode the refund tip field splits the original tip, tip plus refund
                // tip, between what is kept and what is refunded.
                if (readOnly) {
                    refundTipView.setText(FormatUtil.formatNumberPlain(refundTip));
                    TextWatcher refundTipWatcher = new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int count, int after) {
                            // does nothing
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            // does nothing
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            Double tip = booking.getTip() == null ? 0 : booking.getTip();
                            Double refundTip = booking.getRefundTip() == null ? 0 : booking.getRefundTip();
                            // Example: tip 10, refund 0, user types 4, so remain is 10, refund tip
                            // 4 and tip 6; typing 5 next gives remain 6 + 4 = 10, refund 5 and tip
                            // 5.
                            Double remain = tip + refundTip;
                            booking.setRefundTip(TaxCalculator.roundAmount(FormatUtil.readDoubleOrZero(refundTipView)));
                            booking.setTip(TaxCalculator.roundAmount(remain - booking.getRefundTip()));

                            // update total
                            updateTotals(false);
                        }
                    };
                    refundTipView.addTextChangedListener(refundTipWatcher);
                    refundTipView.setTag(refundTipWatcher);
                }
                // Shows the tip before any refund; with tip 6 and refund tip 4 this field reads
                // 10.
                tipView.setText(FormatUtil.formatNumberPlain(tip + refundTip));
                TextWatcher tipWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int count, int after) {
                        // does nothing
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // does nothing
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // An empty field may give null, which updateTotals skips when adding tips.
                        booking.setTip(FormatUtil.readDouble(tipView));
                        // false avoids notifyDataSetChanged, which would rebind the row while the
                        // user is still typing in it.
                        updateTotals(false);
                    }
                };
                tipView.addTextChangedListener(tipWatcher);
                tipView.setTag(tipWatcher);

            }

            selectTaxRate(taxRateSpinner, item.getTaxRate());
            Button editBookingButton = (Button) row.findViewById(R.id.edit_booking_button);
            Button rebookButton = (Button) row.findViewById(R.id.rebook_button);
            // Editing opens the appointment screen and needs a saved booking, so it is hidden
            // while the id is null.
            editBookingButton.setVisibility(booking.getId() == null ? View.GONE : View.VISIBLE);
            editBookingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("booking", booking);
                    intent.putExtra("fromCheckoutFlg", true);
                    intent.setClass(activity, AppointmentActivity.class);
                    // The activity handles the edited booking when the result comes back under
                    // request code 6.
                    activity.startActivityForResult(intent, 6);
                }
            });
            rebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // The rebook flow receives only the id of the booking it is based on.
                    intent.putExtra("intent.rebook.base", booking.getId());
                    intent.putExtra("rebookFlg", true);
                    intent.setClass(activity, ScheduleActivity.class);
                    activity.startActivity(intent);
                }
            });

            if (readOnly) {
                editBookingButton.setVisibility(View.GONE);
            }
            // Rebook follows edit visibility, so it too is hidden for unsaved bookings and in
            // read-only mode.
            rebookButton.setVisibility(editBookingButton.getVisibility());
        } else if (item instanceof SaleItem) {
            row.findViewById(R.id.ServiceLayout).setVisibility(View.GONE);
            row.findViewById(R.id.GoodsLayout).setVisibility(View.VISIBLE);
            goodsNameView.setText(((SaleItem) item).getGoods().getName());
            row.findViewById(R.id.tip_layout).setVisibility(View.GONE);
            row.findViewById(R.id.layout_quantity).setVisibility(View.VISIBLE);

            selectTaxRate(taxRateSpinner, item.getTaxRate());

            if (readOnly) {
                // toString requires a non-null refund quantity here.
                refundQuantityView.setText(item.getRefundQuantity().toString());

                Priced refundItem = item;
                TextWatcher refundQtyWatcher = new TextWatcher() {
                    String previousText;

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // does nothing
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // The text is kept so afterTextChanged can ignore programmatic setText
                        // calls that leave the text unchanged.
                        previousText = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!previousText.equals(s.toString())) {
                            LogUtil.logDebugFormat("CheckOutListAdapter", "refund qty focus release : %s", refundQuantityView.getText());
                            // Quantity plus refund quantity stays constant. Example: quantity 3,
                            // refund 0, user types 2, so the sum is 3, refund 2 and quantity 1;
                            // clearing the field restores quantity 3.
                            Integer qrySum = refundItem.getQuantity() + refundItem.getRefundQuantity();
                            Integer typedRefundQty = FormatUtil.readInteger(refundQuantityView);
                            refundItem.setRefundQuantity(typedRefundQty == null ? 0 : typedRefundQty);
                            refundItem.setQuantity(qrySum - refundItem.getRefundQuantity());
                            LogUtil.logDebugFormat("CheckOutListAdapter", "refund qty focus release : %s %d", refundQuantityView.getText(), refundItem.getRefundQuantity());
                            updateTotals(false);
                        }
                    }
                };
                refundQuantityView.addTextChangedListener(refundQtyWatcher);
                refundQuantityView.setTag(refundQtyWatcher);
            }
        } else { // gift voucher
            row.findViewById(R.id.ServiceLayout).setVisibility(View.GONE);
            row.findViewById(R.id.GoodsLayout).setVisibility(View.VISIBLE);
            goodsNameView.setText(((GiftVoucherSale) item).getGiftVoucherMaster().getName());
            row.findViewById(R.id.tip_layout).setVisibility(View.GONE);
            row.findViewById(R.id.layout_quantity).setVisibility(View.INVISIBLE);
            // Vouchers show no tax selector; their stored tax rate is left unchanged.
            spinnerParent.setVisibility(View.GONE);
        }

        // The field shows the gross price: stored net price plus discount (editable mode only)
        // plus refund. Example: price 90 and discount 10 show 100.
        Double price = item.getPrice()
                + (item.getDiscount() == null || readOnly ? 0 : item.getDiscount())
                + (item.getRefundPrice() == null ? 0 : item.getRefundPrice());

        priceView.setText(FormatUtil.formatNumberPlain(price));

        // Shows the quantity before refunds, matching the sum kept by the refund quantity watcher.
        quantityView.setText(FormatUtil.integerToString(item.getQuantity() + item.getRefundQuantity()));

        if (readOnly) {
            refundPriceView.setText(FormatUtil.formatNumberPlain(item.getRefundPrice()));
            Priced refundPriceItem = item;

            TextWatcher refundPriceWatcher = new TextWatcher() {
                String previousText;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // does nothing
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (!previousText.equals(s.toString())) {
                        LogUtil.logDebugFormat("CheckOutListAdapter", "refund price focus release : %s", refundPriceView.getText());
                        // Price plus refund price stays constant. Example: price 100, refund 0,
                        // user types 30, so refund is 30 and price 70.
                        Double qrySum = refundPriceItem.getPrice() + refundPriceItem.getRefundPrice();
                        refundPriceItem.setRefundPrice(TaxCalculator.roundAmount(FormatUtil.readDoubleOrZero(refundPriceView)));
                        refundPriceItem.setPrice(TaxCalculator.roundAmount(qrySum - refundPriceItem.getRefundPrice()));
                        LogUtil.logDebugFormat("CheckOutListAdapter", "refund price focus release : %s %f", refundPriceView.getText(), refundPriceItem.getRefundPrice());
                        updateTotals(false);

                    }
                }
            };
            refundPriceView.addTextChangedListener(refundPriceWatcher);
            refundPriceView.setTag(refundPriceWatcher);
        }

        discountValueView.setText(FormatUtil.formatMoney(item.getDiscount()));
        if (item.getDiscount() != null) {
            // The rate is derived from the gross price shown above: discount 10 on 100 gives 10.
            discountRateView.setText(FormatUtil.formatMoney(item.getDiscount() / price * 100));
        }
        
        // The bottom view revealed by swiping a row removes that row's item.
        row.findViewById(com.fenvevo.identity.R.id.bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A saved voucher that already has redemptions can't be removed from the sale.
                if (item instanceof GiftVoucherSale && ((GiftVoucherSale) item).getId() != null
                        && GiftVoucherRedeemMgr.findByVoucherId(((GiftVoucherSale) item).getId()).size() > 0) {
                    activity.showError(activity.getString(R.string.msg_voucher_already_redeemed));
                } else {
                    // Removes by the position this row was bound with; refresh then rebinds every
                    // row with new positions.
                    items.remove(position);
                    Animation anim = AnimationUtils.loadAnimation(activity, com.fenvevo.identity.R.anim.slide_out_left);
                    anim.setDuration(500);
                    row.startAnimation(anim);
                    closeAllItems();
                    refresh();

                    // change payer text box
                    if (item instanceof Booking) {
                        // When the removed booking belonged to the payer and the payer has no
                        // booking left, the first booking left that has a different customer
                        // becomes the payer. If there is none, the
                        // name is cleared and the id becomes null.
                        if (((Booking) item).getCustomerId().equals(activity.payerId) && !hasBookingOf(activity.payerId)) {
                            String name = "";
                            Integer id = null;
                            for (Priced item : items) {
                                if (item instanceof Booking && !((Booking) item).getCustomerId().equals(activity.payerId)) {
                                    name = ((Booking) item).getCustomer().getName();
                                    id = ((Booking) item).getCustomerId();
                                    break;
                                }
                            }
                            activity.payer.setText(name);
                            activity.payerId = id;
                        }
                    }
                }
            }
        });

        // add watcher for item
        ItemTextWatcher priceWatcher = new ItemTextWatcher(priceView, priceView, quantityView, discountValueView, discountRateView, item);
        // Each input gets its own watcher with itself as changedField so refreshItem knows which
        // value drove the change. They are attached after every setText above, so filling the row
        // doesn't fire them.
        priceView.addTextChangedListener(priceWatcher);
        priceView.setTag(priceWatcher);

        ItemTextWatcher qtyWatcher = new ItemTextWatcher(quantityView, priceView, quantityView, discountValueView, discountRateView, item);
        quantityView.addTextChangedListener(qtyWatcher);
        quantityView.setTag(qtyWatcher);

        ItemTextWatcher discountValueWatcher = new ItemTextWatcher(discountValueView, priceView, quantityView, discountValueView, discountRateView,
                item);
        discountValueView.addTextChangedListener(discountValueWatcher);
        discountValueView.setTag(discountValueWatcher);

        ItemTextWatcher discountRateWatcher = new ItemTextWatcher(discountRateView, priceView, quantityView, discountValueView, discountRateView,
                item);
        discountRateView.addTextChangedListener(discountRateWatcher);
        discountRateView.setTag(discountRateWatcher);

        // watcher to change tax rate
        final TaxRateSpinner spinnerRef = taxRateSpinner;
        // Choosing a rate writes it into the item and refreshes, which rebinds the rows and
        // recomputes the tax.
        spinnerRef.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                item.setTaxRate(((PriceItem) spinnerRef.getItemAtPosition(position)).getRate());
                LogUtil.logDebugFormat("CheckOutListAdapter", "taxRate set to %f%%", item.getTaxRate());
                CheckOutListAdapter.this.refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {
                // does nothing
            }
        });

    }

    /**
     * Goods already in the list are merged instead of added, and missing tax rate, price and
     * quantity get defaults before the item is appended.
     */
    void addItem(Priced item) {
        Double price = 0.0;
        Double taxRate = item.getTaxRate();
        if (item instanceof SaleItem) {
            LogUtil.logDebugFormat("CheckOutListAdapter", "tax rate %f", item.getTaxRate());

            for (Priced curItem : items) {
                // Merging adds one unit and resets price and discount. Example: quantity 2 at unit
                // price 5 becomes quantity 3, price 15; the passed item itself is not stored.
                if (curItem instanceof SaleItem && ((SaleItem) curItem).getGoodsId().equals(((SaleItem) item).getGoodsId())) {
                    // group same item at shopping cart
                    curItem.setQuantity(curItem.getQuantity() + 1);
                    LogUtil.logDebugFormat("CheckOutListAdapter", "adding quantity %d", curItem.getQuantity());
                    curItem.setPrice(curItem.getQuantity() * ((SaleItem) curItem).getGoods().getPrice());
                    curItem.setDiscount(null);
                    refresh();
                    return;
                }
            }
            // When the item has no tax rate, goods use their own default rate and bookings use the
            // rate from EntityCache.getServiceDefaultTaxRate. Gift vouchers keep whatever rate they have.
            if (taxRate == null) {
                item.setTaxRate(((SaleItem) item).getGoods().getTaxRate().getRate());
            }
            price = ((SaleItem) item).getGoods().getPrice();
        } else if (item instanceof Booking) {
            if (taxRate == null) {
                item.setTaxRate(EntityCache.getServiceDefaultTaxRate().getRate());
            }
            // For a booking the default price is the total of its service prices.
            price = ((Booking) item).getServicePriceTotal();
        } else if (item instanceof GiftVoucherSale) {
            price = ((GiftVoucherSale) item).getGiftVoucherMaster().getPrice().doubleValue();
        }

        // set the default price when missing or after a booking was removed
        if (item.getPrice() == null || bookingRemoved) {
            item.setPrice(price);
        }
        // A missing quantity means one unit.
        if (item.getQuantity() == null) {
            item.setQuantity(1);
        }

        // Bookings and vouchers are appended even when an equal entry is already present.
        items.add(item);
        refresh();
    }

    /**
     * Each addItem calls refresh, so the list is notified once per added item.
     */
    void addItems(List<? extends Priced> newItems) {
        for (Priced item : newItems) {
            addItem(item);
        }
    }

    public void clear() {
        items.clear();
        refresh();
    }

    /**
     * True for an empty list. It checks only the two values that isValid unboxes without a null
     * check for every item.
     */
    boolean hasAllPrices() {
        for (Priced item : items) {
            if (item.getPrice() == null || item.getQuantity() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Unboxing in these comparisons throws NullPointerException when price, refund price,
     * quantity, refund quantity or a booking's refund tip is null, rather than returning false. An
     * empty list is valid.
     */
    boolean isValid() {
        for (Priced item : items) {
            // price and refund price must not be negative
            if (item.getPrice() < 0 || item.getRefundPrice() < 0) {
                LogUtil.logDebugFormat("CheckOutListAdapter", "price not valid : %f %f", item.getPrice(), item.getRefundPrice());
                return false;
            }
            if (item instanceof Booking) {
                Double tip = ((Booking) item).getTip() == null ? 0 : ((Booking) item).getTip();
                if (tip < 0 || ((Booking) item).getRefundTip() < 0) {
                    return false;
                }
            }
            if (item.getRefundQuantity() < 0 || item.getQuantity() < 0) {
                LogUtil.logDebugFormat("CheckOutListAdapter", "quantity not valid : %d %d", item.getRefundQuantity(), item.getQuantity());
                return false;
            }
        }
        return true;
    }

    public List<Priced> getItems() {
        return items;
    }

    /**
     * Only saved bookings match, by id. break is needed because removing inside a for-each and
     * continuing would throw ConcurrentModificationException. No refresh here, so the view and
     * totals change on the next refresh.
     */
    void removeBooking(Booking booking) {
        for (Priced item : items) {
            if (item instanceof Booking && ((Booking) item).getId() != null && ((Booking) item).getId().equals(booking.getId())) {
                items.remove(item);
                bookingRemoved = true;
                break;
            }
        }
    }

    /* (Non Javadoc)
    * @see android.widget.ListAdapter#getCount()
    */
    @Override
    public int getCount() {
        return items.size();
    }

    /*
     * (Non Javadoc)
     * @see android.widget.ListAdapter#getItem(int)
     */
    @Override
    public Priced getItem(int position) {
        return items.get(position);
    }

    /* (Non Javadoc)
     * @see android.widget.ListAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when an item before them is removed.
        return position;
    }

    /**
     * Rebinds rows and recomputes totals; watchers call updateTotals(false) instead, to keep the
     * row being typed in.
     */
    void refresh() {
        updateTotals(true);
    }

    void updateTotals(boolean updateList) {
        // Shared discounts are spread first, so the totals below use the redistributed prices.
        applyDiscounts();

        if (updateList) {
            notifyDataSetChanged();
        }
        LogUtil.logDebug("CheckOutListAdapter", "called setTotal");

        // reset totals
        Double total = 0.0;
        Double tax = 0.0;
        Double discount = 0.0;

        for (Priced item : items) {
            Double taxRate = item.getTaxRate();
            // The refund price counts in both total and discount, so net equals the stored price.
            // Example: price 70, refund 30 gives total 100, discount 30, net 70.
            Double itemDiscount = item.getRefundPrice() == null ? 0 : item.getRefundPrice();
            Double itemTotal = item.getPrice() == null ? 0 : item.getPrice() + itemDiscount;

            LogUtil.logDebugFormat("CheckOutListAdapter", "taxRate == null : %b", taxRate == null);
            // Inclusive or read-only: the tax already inside the stored price is extracted.
            // Otherwise the tax is a percentage of the price and is added on top below.
            tax += (AppPreferences.isTaxInclusive() || readOnly) ? TaxCalculator.extractTax(item.getPrice(), taxRate) : TaxCalculator.percentOf(item.getPrice(), taxRate);
            total += itemTotal;
            discount += itemDiscount;

            if (item instanceof Booking) {
                Booking b = (Booking) item;
                Double tip = b.getTip();
                if (tip != null) {
                    // A refund tip, like a refund price, raises both total and discount, so net
                    // keeps only the tip still paid.
                    total += tip;
                }
                Double refundTip = b.getRefundTip();
                if (refundTip != null) {
                    total += refundTip;
                    discount += refundTip;
                }
            }
        }
        // With exclusive tax the shown total adds the tax; with inclusive tax the subtotal below
        // is the total without it.
        Double displayTotal = AppPreferences.isTaxInclusive() || readOnly ? total : total + tax;
        totalView.setText(FormatUtil.formatNumber(displayTotal, true));
        subtotalView.setText(FormatUtil.formatNumberPlain(AppPreferences.isTaxInclusive() || readOnly ? total - tax : total));
        discountView.setText(String.format("▼ %s", FormatUtil.formatNumberPlain(discount)));
        netView.setText(String.format(FormatUtil.formatNumberPlain(total - discount)));
        taxView.setText(FormatUtil.formatNumberPlain(tax));
    }

    /**
     * The item's rate is matched by exact double equality against the cached rates, and taxRate
     * must not be null. With no match, a PriceItem holding only the rate is added so the spinner
     * can still show it.
     */
    private void selectTaxRate(TaxRateSpinner taxRateSpinner, Double taxRate) {

        // select tax rate
        boolean rateSelected = false;
        for (PriceItem rate : EntityCache.getTaxRates()) {
            LogUtil.logDebugFormat("CheckOutListAdapter", "looking for taxRate %f %f", taxRate, rate.getRate());
            if (taxRate.doubleValue() == rate.getRate().doubleValue()) {
                taxRateSpinner.selectTaxRateById(rate.getId());
                rateSelected = true;
                break;
            }
        }
        if (!rateSelected) {
            // if no item matches, create a dummy one to display
            PriceItem dummyRate = new PriceItem();
            dummyRate.setRate(taxRate);
            taxRateSpinner.addTaxRate(dummyRate);
        }
    }

    private boolean isDiscountIndividual() {
        LogUtil.logDebugFormat("CheckOutListAdapter", "isDiscountTypeIndividual %b", activity.discountTypeGroup == null);
        // A missing mode group counts as individual discounts.
        return activity.discountTypeGroup == null || activity.discountTypeGroup.getCheckedButtonId() == R.id.discount_individual;
    }

    private boolean hasBookingOf(Object customerId) {
        for (Priced p : items) {
            if (p instanceof Booking && ((Booking) p).getCustomerId().equals(customerId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The watcher attached by bindView is kept in the field's tag, so it can be found and detached
     * here.
     */
    private void resetWatchers(EditText... fields) {
        // reset watchers
        for (EditText field : fields) {
            field.setSelectAllOnFocus(true);
            if (field.getTag() != null && field.getTag() instanceof TextWatcher) {
                TextWatcher watcher = (TextWatcher) field.getTag();
                if (watcher != null) {
                    field.removeTextChangedListener(watcher);
                }
            }
        }
    }

    /**
     * With a shared discount, a unit setting other than LOCK_OFF spreads an amount over items in
     * list order, each taking up to its gross price. Example: 30 over grosses 20 and 50 gives
     * discounts 20 and 10, prices 0 and 40. With LOCK_OFF the value is a percent of each gross: 10
     * on 50 gives 5, price 45.
     */
    private void applyDiscounts() {
        if (isDiscountIndividual()) {
            return;
        }

        // apply discount for all
        Double remain = activity.getDiscountValue();
        LogUtil.logDebug("CheckOutListAdapter", "applyDiscountAll");
        for (Priced p : items) {
            // The gross is rebuilt by adding back the previous discount, so repeated calls don't
            // discount an already discounted price.
            Double item = p.getPrice() + (p.getDiscount() == null ? 0 : p.getDiscount());

            Double discount;
            if (AppConstants.LOCK_OFF != AppPreferences.getCheckoutTotalDiscountUnit()) {
                discount = remain >= item ? item : remain; // cut at each item...
                remain -= discount;
            } else {
                discount = TaxCalculator.roundAmount((item * remain) / 100);
            }
            p.setPrice(item - discount);
            p.setDiscount(discount);
        }
    }

    /**
     * Reads all four inputs, adjusts price and discount according to which one changed, stores the
     * net price, discount and quantity, then rewrites the inputs the user isn't editing.
     */
    private void refreshItem(EditText changedField, EditText priceView, EditText quantityView, EditText discountValueView,
            EditText discountRateView, Priced item) {
        LogUtil.logDebug("CheckOutListAdapter", "refresh item");
        Integer quantity = FormatUtil.readInteger(quantityView);
        Double price = FormatUtil.readDouble(priceView);
        Double discount = FormatUtil.readDouble(discountValueView);
        Double discountRate = FormatUtil.readDouble(discountRateView);

        // adjust null to zero for calculation
        quantity = quantity == null ? 0 : quantity;
        price = price == null ? 0 : price;
        discount = discount == null ? 0 : discount;
        discountRate = discountRate == null ? 0 : discountRate;

        /*
        adjust price and discount
         */
        // when quantity of goods changed, adjust price and set discount null
        if (changedField.getId() == R.id.quantity) {
            if (item instanceof SaleItem) {
                price = quantity * ((SaleItem) item).getGoods().getPrice();
                discount = isDiscountIndividual() ? null : discount;
            }
        } else if (changedField.getId() == R.id.price) {
            if (isDiscountIndividual()) {
                // when price changed, clear discount
                discount = null;
            } else {
                // In shared mode with LOCK_OFF, the percent from the activity is applied again to
                // the new price; otherwise the discount stays as read from its field.
                if (AppConstants.LOCK_OFF == AppPreferences.getCheckoutTotalDiscountUnit()) {
                    discount = TaxCalculator.roundAmount((price * activity.getDiscountValue()) / 100);
                }
            }
        } else if (changedField.getId() == R.id.discount_rate) {
            // Example: price 80 at rate 25 gives a discount of 20. When the discount value field
            // itself changed, the typed value is used as is.
            discount = price * discountRate / 100;
        }

        Double displayPrice = TaxCalculator.roundAmount(price);
        Double displayDiscount = TaxCalculator.roundAmount(discount);

        // update item
        item.setPrice(displayPrice - (displayDiscount == null ? 0 : displayDiscount));
        item.setDiscount(displayDiscount);
        item.setQuantity(quantity);

        // display adjusted values
        if (changedField.getId() != R.id.price && !priceView.hasFocus()) {
            priceView.setText(FormatUtil.formatNumberPlain(displayPrice));
        }
        if (displayDiscount != null) {
            if (changedField.getId() != R.id.discount_value && !discountValueView.hasFocus()) {
                discountValueView.setText(FormatUtil.formatNumberPlain(displayDiscount));
            }
            if (changedField.getId() != R.id.discount_rate && !discountRateView.hasFocus()) {
                // The rate is shown as a percentage of the gross price: 20 on 80 shows 25.
                discountRateView.setText(FormatUtil.formatMoney(displayDiscount / displayPrice * 100));
            }
        } else {
            if (changedField.getId() != R.id.discount_value) {
                discountValueView.setText("");
            }
            if (changedField.getId() != R.id.discount_rate) {
                discountRateView.setText("");
            }
        }

        // false keeps this row bound while the user types in it.
        updateTotals(false);
    }

    // watcher to refresh the item when an edit text changes
    private class ItemTextWatcher implements TextWatcher {

        /**
         * The four inputs all belong to one row and one item; changedField is whichever of them
         * this watcher listens to.
         */
        private final EditText changedField;
        private final EditText priceView;
        private final EditText quantityView;
        private final EditText discountValueView;
        private final EditText discountRateView;
        /**
         * Set in beforeTextChanged so afterTextChanged can skip changes that leave the text
         * identical, such as refilling a field with its own value.
         */
        String previousText;
        Priced item;

        private ItemTextWatcher(EditText changedField, EditText priceView, EditText quantityView, EditText discountValueView,
                EditText discountRateView,
                Priced item) {
            this.changedField = changedField;
            this.priceView = priceView;
            this.quantityView = quantityView;
            this.discountValueView = discountValueView;
            this.discountRateView = discountRateView;
            this.item = item;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // does nothing
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // remember text before change
            previousText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!previousText.equals(s.toString())) {
                LogUtil.logDebugFormat("CheckOutListAdapter", "item edittext changed %s to %s", previousText, s.toString());
                refreshItem(changedField, priceView, quantityView, discountValueView, discountRateView, item);
            }
        }
    }
}
