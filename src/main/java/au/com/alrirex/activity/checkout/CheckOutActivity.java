/*
 * Builds and edits a checkout: bookings, goods sale items and gift voucher sales are gathered in a
 * CheckOutListAdapter, which also keeps the total, tax and refund figures in the control panel
 * current. On a tablet the control panel and item list both come from one layout; on a phone they
 * are inflated separately and become the two pages of a ViewPager. Items arrive from other screens
 * through startActivityForResult and are routed by request code in onActivityResult, from camera
 * and hardware barcode scans, and from the goods and voucher pickers. Paying copies the form into
 * a Checkout and hands it to PaymentActivity, while refund and revert update the stored Checkout
 * directly and then close. The same screen also edits or refunds an existing payment or invoice
 * passed in the intent, changing which buttons show.
 */
package au.com.alrirex.activity.checkout;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.account.InvoiceReviewActivity;
import au.com.alrirex.activity.account.PaymentReviewActivity;
import au.com.alrirex.activity.admin.masterdata.GiftVoucherMasterActivity;
import au.com.alrirex.activity.admin.masterdata.GiftVoucherMasterListAdapter;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.admin.masterdata.PaymentMethodActivity;
import au.com.alrirex.activity.admin.masterdata.StylistActivity;
import au.com.alrirex.activity.customer.CustomerSearchActivity;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.GiftVoucherMaster;
import au.com.alrirex.db.entity.GiftVoucherSale;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.LoyaltyReward;
import au.com.alrirex.db.entity.Priced;
import au.com.alrirex.db.entity.SaleItem;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.widget.StylistSpinner;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import app.db.mgr.BookingMgr;
import app.db.mgr.ExpenseTotals;
import app.db.mgr.GiftVoucherMasterMgr;
import app.db.mgr.GiftVoucherRedeemMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.LoyaltyRedeemMgr;
import app.db.mgr.PaymentMethodMgr;
import app.db.mgr.PaymentRepository;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.PackageUtil;
import app.util.SystemTimeUtil;

import app.ui.AlertDialogBuilder;
import app.ui.DatePickerUtil;
import app.ui.RewardPickerDialog;
import app.ui.WidgetUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import scanner.ScanEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives the index of a chosen loyalty reward from RewardPickerDialog and a chosen Goods from
 * GoodsSelectDialogFragment through the two listener interfaces.
 */
public class CheckOutActivity extends BaseActivity implements RewardPickerDialog.OnRewardSelectedListener, GoodsSelectDialogFragment.OnGoodsSelectedListener {

    /**
     * The two halves of the screen: on phones they are pager pages 0 and 1, on tablets both are
     * found in the content layout.
     */
    View controlView, listPage;
    /**
     * Non-null only on phones; each null check on it is how the code tells a phone from a tablet.
     */
    ViewPager viewPager;
    /**
     * Booking passed in from a service record, later replaced by the booking most recently
     * returned from the schedule, walk-in or booking edit results.
     */
    private Booking booking;
    /**
     * Checkout being edited or refunded; null for a new sale until the pay handler creates one,
     * and set back to null by resetForm after a completed new sale.
     */
    private Checkout payment;
    private StylistSpinner stylistSpinner;
    private TextView paymentNo;
    EditText paymentDate;
    EditText paymentTime;
    EditText payer;
    EditText memo;
    /**
     * Customer id of the payer: null when none is chosen, and -10 for a walk-in, the same id given
     * to the walk-in Customer.
     */
    Integer payerId;
    /**
     * Rewards last offered by showLoyaltyRewards; selectLoyaltyReward indexes into this list, so
     * it must still be the list the dialog labels were built from.
     */
    List<LoyaltyReward> rewards;
    /**
     * Reward chosen for this sale and passed to PaymentActivity; cleared by the discount clear
     * button.
     */
    LoyaltyReward loyaltyReward;
    /**
     * Set from the intent; in refund mode items can't be added, tax reads as included, and refund
     * and revert buttons replace pay, save and delete.
     */
    private boolean refund;
    /**
     * True when a booking came in the intent, so a finished new payment returns to the caller
     * instead of resetting the form.
     */
    private boolean fromServiceRecord = false;
    private EditText totalDiscount;
    MaterialButtonToggleGroup discountTypeGroup;
    private MaterialButtonToggleGroup discountUnitGroup;
    private ListView listView;
    private CheckOutListAdapter checkoutAdapter;
    /**
     * Request codes 1 and 2; the other result paths use the literal codes 3 (payment), 4
     * (receipt), 5 (walk-in), 6 and 7 (refund receipt).
     */
    private final int scheduleRequestCode = 1;
    private final int customerRequestCode = 2;
    /**
     * While true, a change of discount type is saved as the preferred mode; selectLoyaltyReward
     * sets it false around its own switch and the listener sets it back, so a reward-driven switch
     * to total discount leaves the saved preference alone.
     */
    private boolean suppressDiscountSave = true;

    @Override
    protected void onBeforeSetup() {
        super.onBeforeSetup();
        setTitle(R.string.check_out);
    }

    /**
     * Empty; the layout is set in initContent, after the payment method check.
     */
    @Override
    protected void setupContent() {
    }

    /**
     * Runs in order: guard on payment methods, pick tablet or phone views, wire the control
     * fields, load items from saved state or the intent, then set up the discount toggles and all
     * buttons. The adapter is created before the toggles and the discount text watcher, which all
     * call updateTotals on it.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        // fromInvoiceList changes how an existing payment is shown below: current date and time,
        // the pay button kept, and the receipt button labelled as invoice.
        boolean fromInvoiceList = getIntent().getBooleanExtra("fromInvoiceList", false);
        refund = getIntent().getBooleanExtra("payment.action.refund", false);

        // With no payment method stored the screen can't take payment, so a non-cancelable dialog
        // sends the user to PaymentMethodActivity; returning here skips setContentView and every
        // later step.
        if (PaymentMethodMgr.findAll().size() < 1) {
            new AlertDialogBuilder(this)
                    .setTitle(R.string.error)
                    .setMessage(getString(R.string.msg_mandate_register_common, getString(R.string.payment_method)))
                    .setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int arg1) {
                            // Reuses this activity's own intent, so its extras travel along to
                            // PaymentMethodActivity.
                            Intent intent = getIntent();
                            intent.setClass(CheckOutActivity.this, PaymentMethodActivity.class);
                            startActivity(intent);
                            finish();
                            LogUtil.logDebug(logTag, "finish activity");
                        }
                    }).create().show();
            return;
        }

        setContentView(R.layout.checkout);

        // On a tablet both panels live in R.layout.checkout and viewPager stays null.
        if (BaseApplication.tablet) {
            listPage = findViewById(R.id.checkout_list_view);
            controlView = findViewById(R.id.checkout_control_view);
        } else {
            // phone
            controlView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.checkout_control, null, false);
            // Inflated without a parent; the pager adapter adds and removes these same two view
            // instances.
            listPage = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.checkout_list, null, false);

            // apply styling
            WidgetUtil.applyViewStyling(controlView);
            WidgetUtil.applyViewStyling(listPage);

            // pager
            final PagerAdapter pagerAdapter = new CheckOutPagerAdapter();
            viewPager = findViewById(R.id.view_pager_main);
            PagerTabStrip pagerTabStrip = findViewById(R.id.pager_tab_strip);
            pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
            pagerTabStrip.setDrawFullUnderline(true);
            viewPager.setAdapter(pagerAdapter);
        }

        // These builds hide the booking selection, walk-in, booking-time and payer controls.
        if (PackageUtil.isTapPosOrTrial()) {
            controlView.findViewById(R.id.button_select_booking).setVisibility(View.GONE);
            controlView.findViewById(R.id.walk_in).setVisibility(View.GONE);
            controlView.findViewById(R.id.button_set_booking_time).setVisibility(View.GONE);
            controlView.findViewById(R.id.payer_layout).setVisibility(View.GONE);
        }

        final Button bookingButton = controlView.findViewById(R.id.button_select_booking);
        Button scanButton = controlView.findViewById(R.id.button_scan);
        Button goodsButton = controlView.findViewById(R.id.button_select_goods);
        View walkIn = controlView.findViewById(R.id.walk_in);

        // Action buttons are looked up in the activity layout, not in controlView.
        final Button saveButton = findViewById(R.id.button_save);
        final Button cancelButton = findViewById(R.id.button_cancel);
        final Button deleteButton = findViewById(R.id.button_delete);
        final Button payButton = findViewById(R.id.button_pay);
        final Button refundButton = findViewById(R.id.button_refund);
        final Button refundFixButton = findViewById(R.id.button_refund_revert);

        paymentDate = controlView.findViewById(R.id.payment_date);
        // One Date is used for both fields so the date and time agree.
        Date now = new Date();
        paymentDate.setText(FormatUtil.formatDateOnly(now));
        DatePickerUtil.setupDatePicker(paymentDate);

        paymentTime = controlView.findViewById(R.id.payment_time);
        paymentTime.setText(FormatUtil.formatTime(now));
        // Not focusable, so the keyboard never opens; the time is set only through the picker
        // below.
        paymentTime.setFocusable(false);
        paymentTime.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(final View touchedView, MotionEvent event) {
                // Acts on ACTION_UP only, so one tap opens one dialog, and the picker starts at
                // the time shown. Example: a field showing 14:05 opens the picker at hour 14,
                // minute 5.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Calendar cal = new GregorianCalendar();
                    cal.setTime(FormatUtil.parseTime(paymentTime.getText().toString()));
                    int hour = cal.get(Calendar.HOUR_OF_DAY);
                    int min = cal.get(Calendar.MINUTE);
                    // Time format code "0" gives a 24-hour picker; any other code a 12-hour one.
                    boolean is24 = "0".equals(AppPreferences.getTimeFormatCode());
                    new TimePickerDialog(CheckOutActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Calendar cal = new GregorianCalendar();
                            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            cal.set(Calendar.MINUTE, minute);
                            ((EditText) touchedView).setText(FormatUtil.formatTime(cal.getTime()));
                        }
                    }, hour, min, is24).show();
                }
                // Returning false leaves the touch unconsumed so normal view handling still runs.
                return false;
            }
        });

        paymentDate.setSingleLine(false);
        paymentTime.setSingleLine(false);

        totalDiscount = controlView.findViewById(R.id.total_discount);
        // Selecting all on focus lets typing replace the current figure at once.
        totalDiscount.setSelectAllOnFocus(true);

        // Copies the end date-time of the first Booking in the list into the payment date and
        // time; with no booking in the list it shows an error instead.
        controlView.findViewById(R.id.button_set_booking_time).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                for (Priced priced : checkoutAdapter.getItems()) {
                    if (priced instanceof Booking) {
                        Date endDatetime = ((Booking) priced).getEndDateTime();
                        paymentDate.setText(FormatUtil.formatDateOnly(endDatetime));
                        paymentTime.setText(FormatUtil.formatTime(endDatetime));
                        return;
                    }
                }
                showErrorRes(R.string.msg_no_booking_in_payment_list);
            }
        });


        paymentNo = controlView.findViewById(R.id.payment_no);
        // Starts at the next number from preferences; an existing payment overwrites it below, and
        // the pay and refund handlers read it back from this view.
        paymentNo.setText(Integer.toString(AppPreferences.getNextPaymentNo()));

        payer = controlView.findViewById(R.id.payer);
        // TYPE_NULL keeps the keyboard away; the payer is picked only through
        // CustomerSearchActivity, whose answer returns with customerRequestCode.
        payer.setInputType(InputType.TYPE_NULL);
        payer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(CheckOutActivity.this, CustomerSearchActivity.class);
                intent.putExtra("fromBookingFlg", true);
                startActivityForResult(intent, customerRequestCode);
            }
        });
        payer.setSingleLine(false);

        controlView.findViewById(R.id.payer_clear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Text and id are cleared together so they stay in step; payerId null means no
                // payer.
                CheckOutActivity.this.payer.setText("");
                CheckOutActivity.this.payerId = null;
            }
        });

        stylistSpinner = controlView.findViewById(R.id.stylist_spinner);
        // Position 0 is the blank not-selected entry, which the clear button and resetForm select
        // and loadBooking tests for.
        stylistSpinner.setTopBlank(getString(R.string.not_selected));

        controlView.findViewById(R.id.stylist_clear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stylistSpinner.setSelection(0, true);
            }
        });

        Button receiptButton = controlView.findViewById(R.id.button_receipt);
        receiptButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                printReceipt();
            }
        });

        // default invisible(payment)
        saveButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        receiptButton.setVisibility(View.GONE);
        refundButton.setVisibility(View.GONE);
        refundFixButton.setVisibility(View.GONE);

        // Handed to the adapter, which rewrites them when totals change; they start at zero.
        final TextView total = this.controlView.findViewById(R.id.total);
        final TextView gst = this.controlView.findViewById(R.id.gst);
        final TextView subTotal = this.controlView.findViewById(R.id.subtotal);
        total.setText(FormatUtil.formatNumber(0.0d, true));
        gst.setText(FormatUtil.formatNumberPlain(0.0d));
        subTotal.setText(FormatUtil.formatNumberPlain(0.0d));

        // for refund
        this.controlView.findViewById(R.id.refund_layout).setVisibility(refund ? View.VISIBLE : View.GONE);
        // Refund figures are also written by the adapter; their row shows only in refund mode.
        final TextView refundTotal = this.controlView.findViewById(R.id.refund_total);
        final TextView remainSales = this.controlView.findViewById(R.id.remain_sales);
        // In refund mode tax is labelled as included and the subtotal row is hidden.
        if (refund) {
            TextView tax_label = controlView.findViewById(R.id.tax_label);
            tax_label.setText(String.format("%s (%s)", getString(R.string.tax), getString(R.string.included)));
        }
        this.controlView.findViewById(R.id.subtotal_layout).setVisibility(refund ? View.GONE : View.VISIBLE);

        listView = listPage.findViewById(R.id.list_view);
        listView.setOnScrollListener(new ListScrollFocusListener());

        memo = listPage.findViewById(R.id.memo);

        // check intent payment or from BookingRecord(refund,)
        Intent intent = getIntent();
        // A booking in the intent means the screen was opened from a service record, which decides
        // where a finished payment goes.
        booking = (Booking) getIntent().getSerializableExtra("booking");
        if (booking != null) {
            fromServiceRecord = true;
        }
        payment = (Checkout) intent.getSerializableExtra("payment");
        // Created once every view it writes to has been found; the refund flag lets it work out
        // refund figures.
        checkoutAdapter = new CheckOutListAdapter(this, total, subTotal, gst, refundTotal, remainSales, refund);
        // After a configuration change only the item list is restored from the bundle, and the
        // booking and payment branches below are skipped, so their items are not added a second
        // time.
        if (savedInstanceState != null) {
            // for orientation change
            List<Priced> list = (List<Priced>) savedInstanceState.getSerializable("checkoutListAdapter");
            if (list != null) {
                checkoutAdapter.addItems(list);
            }
        } else {
            if (booking != null) {
                LogUtil.logDebug(logTag, "bookin not null");
                // The booking is reloaded by id so the list holds the stored version rather than
                // the serialized copy from the intent.
                checkoutAdapter.addItem(BookingMgr.getBookingById(booking.getId()));
                payer.setText(booking.getCustomer().getName());
                payerId = booking.getCustomerId();
                stylistSpinner.selectById(booking.getStylistId2());
                // show loyalty rewards
                showLoyaltyRewards(booking.getCustomer());
            }
            if (payment != null) {
                LogUtil.logDebug(logTag, "payment not null");
                // Splits the payment total between receive and receive2. Example: calcTotal 100
                // with getSalesForPayment2 30 gives receive 70 and receive2 30.
                payment.setReceive(payment.calcTotal() - payment.getSalesForPayment2());
                payment.setReceive2(payment.getSalesForPayment2());
                // Tax is applied to items again unless this is a refund.
                if (!refund) {
                    payment.applyTaxToItems();
                }

                // Items are added by kind, bookings then goods then vouchers, which is the order
                // they appear in the list.
                checkoutAdapter.addItems(payment.getServiceSaleList());
                checkoutAdapter.addItems(payment.getGoodsSaleList());
                checkoutAdapter.addItems(payment.getVoucherSaleList());
                paymentNo.setText(FormatUtil.integerToString(payment.getPaymentNo()));
                payer.setText(payment.getCustomerName());
                payerId = payment.getCustomerId();
                stylistSpinner.selectById(payment.getStylistId());
                memo.setText(payment.getMemo());
                receiptButton.setVisibility(View.VISIBLE);

                // Opened from the payment list: the stored date is kept, save and delete show, and
                // pay is hidden, since save uses the same handler.
                if (!fromInvoiceList) {
                    // if come from payment list
                    paymentDate.setText(FormatUtil.formatDateOnly(payment.getPaymentDateTime()));
                    paymentTime.setText(FormatUtil.formatTime(payment.getPaymentDateTime()));
                    saveButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);

                    payButton.setVisibility(View.GONE);
                } else {
                    // if come from invoice list
                    paymentDate.setText(FormatUtil.formatDateOnly(new Date()));
                    paymentTime.setText(FormatUtil.formatTime(new Date()));
                    deleteButton.setVisibility(View.VISIBLE);
                    receiptButton.setText(getString(R.string.invoice));
                }

                // Refund settings override those above: the date is the stored refund date or now,
                // item selection and discount are hidden, and revert and receipt show only once a
                // refund date exists.
                if (refund) {
                    Date date = (payment.getRefundDateTime() == null) ? new Date() : payment.getRefundDateTime();
                    paymentDate.setText(FormatUtil.formatDateOnly(date));
                    paymentTime.setText(FormatUtil.formatTime(date));

                    controlView.findViewById(R.id.checkout_item_select_layout).setVisibility(View.GONE);
                    controlView.findViewById(R.id.checkout_item_border).setVisibility(View.GONE);
                    controlView.findViewById(R.id.discount_layout).setVisibility(View.GONE);

                    refundButton.setVisibility(View.VISIBLE);
                    if (payment.getRefundDateTime() != null) // refunded
                        refundFixButton.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.GONE);
                    saveButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);

                    if (payment.getRefundDateTime() == null) { // not refunded
                        receiptButton.setVisibility(View.GONE);
                    } else {
                        receiptButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        discountTypeGroup = controlView.findViewById(R.id.discount_type_segment);
        // Total discount is the default only for a new sale whose saved mode is not TAX_OFF; an
        // existing payment always opens in individual mode.
        discountTypeGroup.check((payment == null && AppPreferences.getCheckoutDiscountMode() != AppConstants.TAX_OFF) ? R.id.discount_total : R.id.discount_individual);
        // The total discount field shows for any mode other than individual.
        controlView.findViewById(R.id.total_discount_layout).setVisibility((discountTypeGroup.getCheckedButtonId() != R.id.discount_individual) ? View.VISIBLE : View.GONE);

        // Fires for the button being unchecked and for the one being checked; only the checked
        // call acts. Switching resets the total discount to 0, which recalculates totals through
        // the watcher and the direct call.
        discountTypeGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    LogUtil.logDebug(logTag, "onbuttonchecked fired");
                    boolean discountOff = (checkedId == R.id.discount_individual);
                    controlView.findViewById(R.id.total_discount_layout).setVisibility(discountOff ? View.GONE : View.VISIBLE);
                    totalDiscount.setText("0");
                    checkoutAdapter.updateTotals(true);
                    // True means a user switch, saved as the preferred mode; false happens only
                    // inside selectLoyaltyReward, where the flag is restored instead of saving.
                    if (suppressDiscountSave) {
                        AppPreferences.setCheckoutDiscountMode(discountOff ? AppConstants.TAX_OFF : AppConstants.TAX_ON);
                    } else {
                        suppressDiscountSave = true;
                    }
                }
            }
        });

        discountUnitGroup = controlView.findViewById(R.id.discount_unit_segment);
        // Saved unit 0 means percent; any other value means a currency amount, whose button shows
        // the currency symbol.
        discountUnitGroup.check((AppPreferences.getCheckoutTotalDiscountUnit() == 0) ? R.id.discount_unit_percent : R.id.discount_unit_amount);
        MaterialButton discountTypeAmount = controlView.findViewById(R.id.discount_unit_amount);
        discountTypeAmount.setText(AppPreferences.getCurrencySymbol());

        discountUnitGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                if (isChecked) {
                    // A unit change is saved at once as 0 for percent or 1 for amount, and the
                    // discount goes back to 0 so a percent figure is never read as an amount or
                    // the reverse.
                    AppPreferences.setCheckoutTotalDiscountUnit((checkedId == R.id.discount_unit_percent) ? 0 : 1);
                    totalDiscount.setText("0");
                    checkoutAdapter.updateTotals(true);
                }
            }
        });

        listView.setAdapter(checkoutAdapter);

        // Opens the schedule in checkout mode; the chosen booking returns with scheduleRequestCode
        // and is added unless already listed.
        bookingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("fromCheckoutFlg", true);
                intent.setClass(CheckOutActivity.this, ScheduleActivity.class);
                startActivityForResult(intent, scheduleRequestCode);
            }
        });

        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // With no goods master a scan could match nothing, so it stops with an error;
                // otherwise the camera scan result returns through onActivityResult.
                if (GoodsMasterMgr.findAll().size() == 0) {
                    showError(getString(R.string.msg_mandate_register_common, getString(R.string.goods)));
                    return;
                }
                IntentIntegrator barcodeScanner = new IntentIntegrator(CheckOutActivity.this);
                barcodeScanner.setBeepEnabled(false);
                barcodeScanner.initiateScan();
            }
        });

        goodsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                List<Goods> list = GoodsMasterMgr.findAll();
                if (list.size() == 0) {
                    // if goods master zero,
                    showErrorDialog(getString(R.string.msg_mandate_register_common, getString(R.string.goods)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // go to goods master page
                            Intent intent = new Intent(CheckOutActivity.this, GoodsMasterActivity.class);
                            startActivity(intent);
                        }
                    });
                    return;
                }
                // The dialog calls back onItemSelected with the chosen goods.
                GoodsSelectDialogFragment dialog = new GoodsSelectDialogFragment(list, CheckOutActivity.this);
                dialog.show(getSupportFragmentManager(), logTag);
            }
        });

        controlView.findViewById(R.id.button_gift_voucher).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Masters come from getAll(true); an empty result offers a route to the voucher
                // master screen instead of opening the picker.
                List<GiftVoucherMaster> list = GiftVoucherMasterMgr.getAll(true);
                if (list.size() == 0) {
                    // if gift voucher master is zero,
                    showErrorDialog(getString(R.string.msg_mandate_register_common, getString(R.string.gift_voucher)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // go to gift voucher master page
                            Intent intent = new Intent(CheckOutActivity.this, GiftVoucherMasterActivity.class);
                            startActivity(intent);
                        }
                    });
                    return;
                }

                // set gift voucher in checkout adapter
                View mainListView = ((LayoutInflater) CheckOutActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gift_voucher_master_list, null);
                WidgetUtil.applyViewStyling(mainListView);
                if (BaseApplication.tablet) {
                    // Tablets get 700 density-independent pixels, e.g. 1400 px at density 2;
                    // phones get 95% of the screen width, e.g. 1026 px on a 1080 px screen.
                    mainListView.setMinimumWidth((int) (700f * BaseApplication.density));
                } else {
                    mainListView.setMinimumWidth((int) (BaseApplication.screenWidth * 0.95));
                }

                // gone drag handler
                View dragHandleView = mainListView.findViewById(R.id.header_drag_handle);
                dragHandleView.setVisibility(View.GONE);

                final AlertDialogBuilder builder = new AlertDialogBuilder(CheckOutActivity.this);
                builder.setView(mainListView);
                builder.setTitle(R.string.gift_voucher_list);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();

                dialog.show();

                LogUtil.logDebug(logTag, "gmList size() " + list.size());
                final GiftVoucherMasterListAdapter adapter = new GiftVoucherMasterListAdapter(CheckOutActivity.this);
                adapter.setItems(list);

                adapter.hideDragHandle();

                ListView listView = (ListView) mainListView.findViewById(R.id.giftVoucherMasterListView);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, final View view, int pos, long id) {
                        // Each tap adds a new GiftVoucherSale for the chosen master, scrolls the
                        // checkout list to it, closes the picker and, on phones, turns to the
                        // items page.
                        CheckOutActivity.this.listView.clearFocus();
                        GiftVoucherMaster master = adapter.getItem(pos);

                        // create gift voucher sale
                        GiftVoucherSale sale = new GiftVoucherSale();
                        sale.setGiftVoucherMaster(master);
                        checkoutAdapter.addItem(sale);
                        CheckOutActivity.this.listView.setSelection(checkoutAdapter.getItems().size() - 1);
                        dialog.dismiss();
                        if (viewPager != null) {
                            viewPager.setCurrentItem(1, true);
                        }
                    }
                });
            }
        });

        // Pay and save share one handler; for an existing payment it updates that Checkout and
        // still goes through PaymentActivity.
        payButton.setOnClickListener(payClickListener);
        saveButton.setOnClickListener(payClickListener);

        refundButton.setOnClickListener(refundClickListener);
        refundFixButton.setOnClickListener(revertClickListener);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        // Deletion is blocked when any saved voucher sale in the list has been redeemed at least
        // once; unsaved vouchers with a null id are not checked.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // check already used at least once
                for (Priced priced : checkoutAdapter.getItems()) {
                    if (priced instanceof GiftVoucherSale) {
                        GiftVoucherSale sale = (GiftVoucherSale) priced;

                        // if once used can't change
                        if (sale.getId() != null) {
                            if (GiftVoucherRedeemMgr.findByVoucherId(sale.getId()).size() > 0) {
                                showErrorRes(R.string.msg_voucher_already_redeemed);
                                return;
                            }
                        }
                    }
                }
                // For an invoice that already has a payment type, the message changes and a third
                // answer appears: yes deletes the payment, no keeps it but saves it without the
                // invoice, cancel does nothing.
                AlertDialogBuilder builder = new AlertDialogBuilder(CheckOutActivity.this);
                builder.setTitle(R.string.confirmation)
                        .setMessage((payment.isInvoiceFlg() && payment.hasPaymentType()) ? R.string.msg_delete_payment_with_invoice : R.string.msg_confirm_delete)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PaymentRepository.deletePayment(payment);
                                Toast.makeText(CheckOutActivity.this, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        })
                        .setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                if (payment.isInvoiceFlg() && payment.hasPaymentType()) {
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            PaymentRepository.saveWithoutInvoice(payment);
                            Toast.makeText(CheckOutActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
                builder.create().show();
            }
        });

        // A walk-in needs a stylist; with none, the user is sent to StylistActivity carrying this
        // intent's extras, and this screen closes.
        walkIn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (EntityCache.getStylists().size() == 0) {
                    new AlertDialogBuilder(CheckOutActivity.this).setTitle(R.string.error)
                            .setMessage(getString(R.string.msg_mandate_register_common, getString(R.string.stylist)))
                            .setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int arg1) {
                                    Intent intent = getIntent();
                                    intent.setClass(CheckOutActivity.this, StylistActivity.class);
                                    startActivity(intent);
                                    finish();
                                    LogUtil.logDebug(logTag, "finish activity");
                                }
                            }).create().show();
                    return;

                }
                // Builds a one-hour booking ending at now rounded down to the quarter hour, for
                // walk-in customer id -10 and the first cached stylist, then opens
                // AppointmentActivity to confirm it; the result comes back with request code 5.
                Booking booking = new Booking();
                Customer customer = new Customer(-10);
                booking.setCustomerId(customer.getId());
                booking.setCustomer(customer);
                // The first cached stylist is cast to WeeklySchedule, whose per-weekday end time
                // limits the booking below.
                WeeklySchedule stylist = (WeeklySchedule) EntityCache.getStylists().get(0);
                booking.setStylist(stylist);
                booking.setStylistId2(stylist.getId());
                Calendar now = Calendar.getInstance();
                // Rounds the minutes down to a multiple of 15. Example: 10:37 becomes 10:30, so
                // the booking runs from 9:30 to 10:30.
                now.set(Calendar.MINUTE, now.get(Calendar.MINUTE) - now.get(Calendar.MINUTE) % 15);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);
                // If that time is after the stylist's end for this weekday, the end is pulled back
                // to the end hour and minute. Example: at 19:45 with an end of 18:00 the booking
                // becomes 17:00 to 18:00.
                if (SystemTimeUtil.isAfterWithMillis(now.getTime(), stylist.getEndForDay(now.get(Calendar.DAY_OF_WEEK)))) {
                    // if now exceed end of day
                    Calendar endDatetime = Calendar.getInstance();
                    endDatetime.setTime(stylist.getEndForDay(now.get(Calendar.DAY_OF_WEEK)));
                    now.set(Calendar.HOUR_OF_DAY, endDatetime.get(Calendar.HOUR_OF_DAY));
                    now.set(Calendar.MINUTE, endDatetime.get(Calendar.MINUTE));
                }
                booking.setEndDateTime(now.getTime());
                now.add(Calendar.HOUR_OF_DAY, -1);
                booking.setStartDateTime(now.getTime());

                Intent intent = new Intent();
                intent.putExtra("booking", booking);
                intent.putExtra("fromCheckoutFlg", true);
                intent.setClass(CheckOutActivity.this, AppointmentActivity.class);
                startActivityForResult(intent, 5);
            }
        });

        // use the textchanged listener to update totals
        totalDiscount.clearFocus();

        // Every change, typed or set in code, recalculates totals; the adapter reads the figure
        // through getDiscountValue.
        totalDiscount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // do nothing
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkoutAdapter.updateTotals(true);
            }
        });

        // Clearing also drops the loyalty reward, so it is no longer sent to PaymentActivity.
        controlView.findViewById(R.id.discount_clear).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                totalDiscount.setText("0");
                loyaltyReward = null; // reset loyalty reward
            }
        });
    }

    @Override
    protected void onOrientationResume() {
        super.onOrientationResume();
    }

    /**
     * Checks the list, copies the form into the Checkout, splits the items by kind and hands the
     * Checkout to PaymentActivity with request code 3; nothing is stored here.
     */
    private final View.OnClickListener payClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Outside the TapPos app, checkTrialLimit(1) can stop the payment.
            if (!PackageUtil.isTapPosApp()) {
                if (!checkTrialLimit(1)) {
                    return;
                }
            }
            // An empty list shows its error on the summary page, where phones are turned first.
            if (checkoutAdapter.getItems().size() == 0) {
                // for phone version
                if (viewPager != null) {
                    viewPager.setCurrentItem(0, true);
                }
                showErrorRes(R.string.msg_mandate_item_to_check_out);
                return;
            }

            // Stops when the adapter reports an item without its quantity or price set.
            if (!checkoutAdapter.hasAllPrices()) {
                showErrorRes(R.string.msg_mandate_quantity_price);
                return;
            }

            // for phone version
            if (viewPager != null) {
                viewPager.setCurrentItem(0, true);
            }

            // A new sale gets its Checkout here; an existing one is overwritten field by field,
            // keeping its id.
            if (payment == null) {
                payment = new Checkout();
            }
            // getPaymentDateTime merges the two fields, using the current time for either part
            // that fails to parse.
            payment.setPaymentDateTime(getPaymentDateTime());
            payment.setPaymentNo(FormatUtil.readIntegerFromView(paymentNo));
            payment.setCustomerId(payerId);
            payment.setCustomerName(payer.getText().toString());
            payment.setStylistId(stylistSpinner.getSelectedItem().getId());
            if (memo != null) {
                payment.setMemo(memo.getText().toString());
            }

            List<Booking> bookingList = new ArrayList<>();
            List<SaleItem> goodsSaleList = new ArrayList<>();
            List<GiftVoucherSale> voucherSaleList = new ArrayList<>();

            // Items that are neither Booking nor SaleItem are cast to GiftVoucherSale, so the list
            // is expected to hold only these three kinds.
            for (Priced item : checkoutAdapter.getItems()) {
                if (item instanceof Booking) {
                    bookingList.add((Booking) item);
                    // When the item is the booking from the service record, it is written back
                    // into this intent and set as a cancelled result, so the caller gets the
                    // edited booking even if the user backs out; a successful payment reads the
                    // same extra.
                    if (booking != null && ((Booking) item).getId() != null && ((Booking) item).getId().equals(booking.getId())) {
                        LogUtil.logDebug(logTag, "booking set : " + booking.getFee());
                        getIntent().putExtra("booking", (Booking) item); // put item to intent for return to service record
                        setResult(RESULT_CANCELED, new Intent().putExtra("booking", (Booking) item));
                    }

                    // A tip counts only if it is above zero and marked PRINT_ON; otherwise its
                    // type becomes PRINT_OFF and no settle date is kept, while a counted tip
                    // settles at the payment date-time.
                    if (((Booking) item).getTip() == null || ((Booking) item).getTip() <= 0 || ((Booking) item).getTipType() != AppConstants.PRINT_ON) {
                        ((Booking) item).setTipType(AppConstants.PRINT_OFF);
                        ((Booking) item).setTipSettleDate(null);
                    } else {
                        ((Booking) item).setTipSettleDate(payment.getPaymentDateTime());
                    }
                } else if (item instanceof SaleItem) {
                    goodsSaleList.add((SaleItem) item);
                    LogUtil.logDebug(logTag, "DEBUG2 : " + ((SaleItem) item).getSales());
                } else {
                    voucherSaleList.add((GiftVoucherSale) item);
                }
            }
            payment.setServiceSaleList(bookingList);
            payment.setGoodsSaleList(goodsSaleList);
            payment.setVoucherSaleList(voucherSaleList);

            // loyaltyReward is null when no reward was chosen or it was cleared.
            Intent intent = new Intent(CheckOutActivity.this, PaymentActivity.class);

            intent.putExtra("payment", payment);
            intent.putExtra("loyaltyReward", loyaltyReward);

            startActivityForResult(intent, 3);
        }
    };

    /**
     * Needs a valid adapter and a refund total above zero, then asks for confirmation showing that
     * total. On yes the form fields are copied into the Checkout, the refund is saved, and the
     * receipt screen opens with request code 7, whose return closes this screen.
     */
    View.OnClickListener refundClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!checkoutAdapter.isValid() || payment.calcTotalSales() <= 0) {
                showError(String.format(getString(R.string.msg_not_valid_common), getString(R.string.refund)));
                return;
            }

            // for phone version
            if (viewPager != null) {
                viewPager.setCurrentItem(0, true);
            }

            showDialogOptional(
                    getString(R.string.confirmation),
                    String.format(
                            "%s : %s ?",
                            getString(R.string.refund),
                            FormatUtil.formatNumberPlain(payment.calcTotalSales())
                    ),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // A zero refund total leaves the refund date empty; otherwise the
                            // entered date-time is used.
                            if (payment.calcTotalSales() == 0) {
                                payment.setRefundDateTime(null);
                            } else {
                                payment.setRefundDateTime(getPaymentDateTime());
                            }
                            payment.setPaymentNo(FormatUtil.readIntegerFromView(paymentNo));
                            payment.setCustomerId(payerId);
                            payment.setCustomerName(payer.getText().toString());
                            payment.setStylistId(stylistSpinner.getSelectedItem().getId());
                            if (memo != null) {
                                payment.setMemo(memo.getText().toString());
                            }

                            PaymentRepository.saveRefund(payment);
                            openReceiptSend(7);
                        }
                    }
            );
        }
    };

    /**
     * Undoes a saved refund after confirmation: each booking and goods sale gets its refunded
     * amounts added back and its refund fields cleared, goods stock is adjusted, and the payment
     * is stored with revertPayment before the screen closes.
     */
    View.OnClickListener revertClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            showDialogOptional(
                    getString(R.string.confirmation),
                    String.format(
                            "%s : \u25BC%s ?",
                            getString(R.string.revert),
                            FormatUtil.formatNumberPlain(payment.calcTotalSales())
                    ),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // restore booking
                            for (Booking booking : payment.getServiceSaleList()) {
                                // Example: fee 40 with refund price 10 becomes 50; a null tip with
                                // refund tip 5 becomes 5.
                                booking.setFee(booking.getFee() + booking.getRefundPrice());
                                booking.setTip2((booking.getTip() == null ? 0 : booking.getTip()) + booking.getRefundTip());
                                booking.setRefundTip(null);
                                booking.setRefundPrice(null);
                                BookingMgr.updateBooking(booking);
                            }

                            // restore goods sales
                            for (SaleItem sale : payment.getGoodsSaleList()) {
                                // The refunded amount is added back into the price. When
                                // refund quantity is positive, stock is reduced by that value before
                                // the fields are merged back.
                                sale.setPrice(sale.getPrice() + sale.getRefundPrice());
                                // restore goods stock
                                if (sale.getRefundQuantity() > 0) {
                                    Goods goods = GoodsMasterMgr.findById(sale.getGoodsId());
                                    // Example: stock 10 with refund quantity 2 becomes 8, and the
                                    // sale quantity then goes from 1 to 3.
                                    goods.setStock(goods.getStock() - sale.getRefundQuantity());
                                    GoodsMasterMgr.update(goods);
                                }
                                sale.setQuantity(sale.getQuantity() + sale.getRefundQuantity());
                                sale.setRefundPrice(null);
                                sale.setRefundQuantity(null);
                                ExpenseTotals.saveSaleItem(sale);
                            }

                            // Cleared before revertPayment so the stored payment no longer reads
                            // as refunded.
                            payment.setRefundDateTime(null);

                            PaymentRepository.revertPayment(payment);
                            Toast.makeText(CheckOutActivity.this, "reverted", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
            );
        }
    };

    /**
     * Called by RewardPickerDialog with the index of the chosen label, which lines up with
     * rewards. Forces total discount mode without saving it as the preferred mode, then fills in
     * the reward as a percent rate or a currency amount.
     */
    @Override
    public void selectLoyaltyReward(int which) {
        // apply loyalty point for discount
        loyaltyReward = rewards.get(which);
        suppressDiscountSave = false;
        discountTypeGroup.check(R.id.discount_total);
        suppressDiscountSave = true;
        // The unit listener resets the discount to 0 when the unit really changes, so the reward's
        // figure is written only after check; the preference is also set directly since the
        // listener doesn't fire when that unit is already selected.
        if (loyaltyReward.getDiscountRate() != null) {
            AppPreferences.setCheckoutTotalDiscountUnit(AppConstants.LOCK_OFF);
            discountUnitGroup.check(R.id.discount_unit_percent);
            // Example: a rate of 10 puts 10 in the field with the percent unit selected.
            totalDiscount.setText(FormatUtil.formatMoney(loyaltyReward.getDiscountRate()));
        } else {
            AppPreferences.setCheckoutTotalDiscountUnit(AppConstants.LOCK_ON);
            discountUnitGroup.check(R.id.discount_unit_amount);
            totalDiscount.setText(FormatUtil.formatNumberPlain(loyaltyReward.getDiscountValue()));
        }
    }

    /**
     * Takes focus off whatever view holds it as soon as the user starts dragging the list.
     */
    protected class ListScrollFocusListener implements AbsListView.OnScrollListener {

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                View currentFocus = getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
            }
        }

        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // do nothing
        }
    }

    /**
     * Routes each returning screen by request code: barcode scanner, schedule (1), customer search
     * (2), PaymentActivity (3), walk-in appointment (5), booking (6) and refund receipt (7).
     */
    @Override
    public void onActivityResult(int req, int result, final Intent data) {
        super.onActivityResult(req, result, data);
        LogUtil.logDebugFormat(logTag, "onActivityResult req %d result %d fromServiceRecord %b payment null? %b", req, result, fromServiceRecord, payment == null);
        // result from barcode scanner ( goods )
        IntentResult scanResult = IntentIntegrator.parseActivityResult(req, result, data);
        // parseActivityResult gives a result only for the scanner's own request code, so other
        // codes fall through to the checks below; null contents means the scan was cancelled.
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(this, R.string.cancel, Toast.LENGTH_LONG).show();
            } else {
                addScannedGoods(scanResult.getContents());
            }
        } else if (req == scheduleRequestCode && result == RESULT_OK) {
            LogUtil.logDebug(logTag, "return from schedule : ");
            // The chosen booking is compared by id with bookings already listed, so the same
            // appointment can't be added twice.
            booking = (Booking) data.getSerializableExtra("booking");
            boolean bookingAlreadyCheckedOut = false;
            for (Priced item : checkoutAdapter.getItems()) {
                if (item instanceof Booking) {
                    if (((Booking) item).getId() != null && ((Booking) item).getId().equals(booking.getId())) {
                        bookingAlreadyCheckedOut = true;
                    }
                }
            }
            if (bookingAlreadyCheckedOut) {
                showErrorRes(R.string.msg_booking_already_in_checkout_list);
            } else {
                loadBooking(booking);
            }
        } else if (req == 5 && result == RESULT_OK) {
            // return from new walkin appointment
            LogUtil.logDebug(logTag, "return from walkin appointment : ");
            // The booking from AppointmentActivity is added as returned, without the reload by id
            // that loadBooking does.
            booking = (Booking) data.getSerializableExtra("booking");
            checkoutAdapter.addItem(booking);
            listView.setSelection(checkoutAdapter.getItems().size() - 1);

            // if payer is not selected, set as walkin
            if (payerId == null) {
                payerId = -10;
                payer.setText(getString(R.string.walk_in));
            }

            // for phone version
            if (viewPager != null) {
                viewPager.setCurrentItem(1, true);
            }
        } else if (req == customerRequestCode && data != null) {
            // return from customer search
            Customer entity = (Customer) data.getSerializableExtra("customerEntity");
            // This branch checks data rather than the result code, so any return that carries data
            // sets the payer and offers that customer's rewards.
            payer.setText(entity.getName());
            payerId = entity.getId();

            showLoyaltyRewards(entity);
        } else if (req == 3 && result == RESULT_OK) {
            // return from PaymentActivity
            // if anything(stock of some goods) below replenish point, show toast
            List<String> belowReplenishPointList = new ArrayList<>();
            // Collects goods whose stock is below the replenish point. Example: point 5 and stock
            // 3 gives the entry "Name ( < 5 )".
            for (Priced item : checkoutAdapter.getItems()) {
                if (item instanceof SaleItem) {
                    Goods goods = GoodsMasterMgr.findById(((SaleItem) item).getGoodsId());
                    if (goods != null && goods.getReplenishPoint() != null && goods.getStock() != null && goods.getReplenishPoint() > goods.getStock()) {
                        belowReplenishPointList.add(goods.getName() + " ( < " + goods.getReplenishPoint() + " )");
                    }
                }
            }
            if (belowReplenishPointList.size() > 0) {
                Toast.makeText(this, getString(R.string.msg_refill_stock, FormatUtil.join(belowReplenishPointList, ", ")), Toast.LENGTH_LONG).show();
            }

            // A payment without an id was new: the stored version from PaymentActivity replaces
            // it, tax is applied and the receipt screen opens, then either the result goes back to
            // the service record or the form is reset. A payment that already had an id was an
            // edit, so the screen closes.
            if (payment != null && payment.getId() == null && data != null) {
                payment = (Checkout) data.getSerializableExtra("payment");
                payment.applyTaxToItems();
                printReceipt();
                if (fromServiceRecord) {
                    LogUtil.logDebug(logTag, "back to SR");
                    // Returns the booking the pay handler wrote into this intent.
                    data.putExtra("booking", getIntent().getSerializableExtra("booking"));
                    setResult(RESULT_OK, data);
                    finish(); // back to SR
                    LogUtil.logDebug(logTag, "checkout finished");
                } else {
                    resetForm();
                }
            } else {
                finish();
            }
        } else if (req == 6 && result == RESULT_OK) {
            LogUtil.logDebug(logTag, "return from booking edit");
            // The returned booking replaces its old row and is reloaded, which also sets the payer
            // and turns phones to the items page.
            Booking newBooking = (Booking) data.getSerializableExtra("booking");
            checkoutAdapter.removeBooking(newBooking);
            booking = newBooking;
            loadBooking(booking);
        } else if (req == 7) {
            Toast.makeText(this, getString(R.string.msg_saved), Toast.LENGTH_SHORT).show();
            LogUtil.logDebug(logTag, "refund saved. closing,,  ");
            finish();
        }
    }

    /**
     * Shows the payment list and invoice list entries, which must exist in the menu the base class
     * builds.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_payment_list).setVisible(true);
        menu.findItem(R.id.menu_invoice_list).setVisible(true);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_payment_list) {
            Intent intent = new Intent(this, PaymentReviewActivity.class);
            startActivity(intent);
            return true;
        } else if (item.getItemId() == R.id.menu_invoice_list) {
            Intent intent = new Intent(this, InvoiceReviewActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shared by camera and hardware scans: looks up goods by barcode, appends one SaleItem for it
     * and scrolls to it; an unknown barcode only shows an error.
     */
    private void addScannedGoods(String barcode) {
        Goods goods = GoodsMasterMgr.findByBarcode(barcode);

        if (goods == null) {
            showErrorRes(R.string.msg_scanned_goods_not_found);
            return;
        }
        SaleItem saleItem = new SaleItem();
        saleItem.setGoodsId(goods.getId());
        saleItem.setGoods(goods);
        checkoutAdapter.addItem(saleItem);
        listView.setSelection(checkoutAdapter.getItems().size() - 1);
        if (viewPager != null) {
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Offers the customer's discount rewards, each labelled as the reward item followed by its
     * points in brackets; the chosen index returns through selectLoyaltyReward. With no rewards
     * nothing is shown, though rewards is still replaced.
     */
    private void showLoyaltyRewards(Customer entity) {
        // check loyalty point apply to discount, if exist show the dialog
        rewards = LoyaltyRedeemMgr.findByCustomer(entity.getId(), true, LoyaltyRedeemMgr.RedeemFilter.Discount);
        if (rewards.size() > 0) {
            List<String> list = new ArrayList<>();
            for (LoyaltyReward reward : rewards) {
                list.add(String.format(Locale.getDefault(), "%s [ %d %s ]", reward.getRewardItemString(), reward.getPoint(), getString(R.string.point)));
                LogUtil.logDebugFormat(logTag, "getting reward list : %s", reward.getRewardItemString());
            }
            new RewardPickerDialog(list.toArray(new String[0]), 0, getString(R.string.royalty_point_redeem_available), null, getString(R.string.redeem)).show(getSupportFragmentManager(), "reedeemableLoyaltyItemExists");
        }
    }

    /**
     * Readies the screen for the next sale after a new payment: empties the list, takes the next
     * payment number, sets now, clears payer, stylist, memo and payment, and picks the discount
     * mode from the saved preference. Setting the discount text to null fires the watcher, which
     * recalculates totals for the empty list.
     */
    private void resetForm() {
        checkoutAdapter.clear();
        paymentNo.setText(String.format(Locale.getDefault(), "%d", AppPreferences.getNextPaymentNo()));
        Date now = new Date();
        paymentDate.setText(FormatUtil.formatDateOnly(now));
        paymentTime.setText(FormatUtil.formatTime(now));
        payer.setText("");
        payerId = null;
        stylistSpinner.setSelection(0, true);
        memo.setText("");
        payment = null;
        discountTypeGroup.check((AppPreferences.getCheckoutDiscountMode() == AppConstants.TAX_OFF) ? R.id.discount_individual : R.id.discount_total);
        totalDiscount.setText(null);
    }

    /**
     * Takes the day from the date field and the hour and minute from the time field; seconds and
     * milliseconds come from the parsed date. Example: a date parsed at midnight and a time of
     * 14:05 give that date at 14:05. A field that fails to parse is replaced by the current time.
     */
    private Date getPaymentDateTime() {
        Date d = FormatUtil.parseDate(paymentDate.getText().toString());
        Date t = FormatUtil.parseTime(paymentTime.getText().toString());
        if (d == null) d = new Date();
        if (t == null) t = new Date();
        Calendar paymentDate = new GregorianCalendar();
        paymentDate.setTime(d);
        Calendar paymentTime = new GregorianCalendar();
        paymentTime.setTime(t);
        paymentDate.set(Calendar.HOUR_OF_DAY, paymentTime.get(Calendar.HOUR_OF_DAY));
        paymentDate.set(Calendar.MINUTE, paymentTime.get(Calendar.MINUTE));
        return paymentDate.getTime();
    }

    /**
     * Adds the stored copy of the booking, sets the payer from it and, only if no stylist is
     * chosen yet, its stylist; on phones it then turns to the items page.
     */
    private void loadBooking(Booking booking) {
        checkoutAdapter.addItem(BookingMgr.getBookingById(booking.getId()));
        listView.setSelection(checkoutAdapter.getItems().size() - 1);
        payer.setText(booking.getCustomer().getName());
        payerId = booking.getCustomerId();
        if (stylistSpinner.getSelectedItemPosition() == 0) {
            stylistSpinner.selectById(booking.getStylist().getId());
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(1, true);
        }
    }

    @Override
    public void onCancelled() {
    }

    /**
     * Passes the current payment and refund flag to ReceiptSendActivity; the request code decides
     * what onActivityResult does on return, and 7 closes this screen.
     */
    private void openReceiptSend(int requestCode) {
        // move to receipt send activity
        Intent intent = new Intent();
        intent.setClass(this, ReceiptSendActivity.class);
        intent.putExtra("payment", payment);
        intent.putExtra("payment.action.refund", refund);
        startActivityForResult(intent, requestCode);
    }

    /**
     * The total discount as typed, or 0 when the parser returns null, as for empty text.
     */
    double getDiscountValue() {
        Double discountValue = FormatUtil.parseDouble(totalDiscount.getText().toString());
        return discountValue == null ? 0 : discountValue;
    }

    /**
     * Saves only the item list, read back in initContent after a configuration change; the cast
     * needs the adapter's list to be Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        LogUtil.logDebug(logTag, "onSaveInstanceState");
        if (checkoutAdapter != null) {
            bundle.putSerializable("checkoutListAdapter", (Serializable) checkoutAdapter.getItems());
        }
    }

    /**
     * EventBus delivers scanner events on the main thread, so the list can be changed directly;
     * the data is handled as a barcode, the same as a camera scan.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScan(ScanEvent event) {
        LogUtil.logDebug(logTag, "onScan() called with: event = [" + event + "]");
        String data = event.getResult().getData();
        String dataSource = event.getResult().getSource().getName();
        LogUtil.logDebugFormat(logTag, "onScan data : %s dataSource : %s", data, dataSource);
        addScannedGoods(data);
    }

    /**
     * Callback from GoodsSelectDialogFragment; appends one SaleItem for the chosen goods, as a
     * scan does but without the barcode lookup.
     */
    @Override
    public void onItemSelected(Goods goods) {
        listView.clearFocus();
        SaleItem saleItem = new SaleItem();
        saleItem.setGoodsId(goods.getId());
        saleItem.setGoods(goods);
        checkoutAdapter.addItem(saleItem);
        listView.setSelection(checkoutAdapter.getItems().size() - 1);
        if (viewPager != null) {
            viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Opens the receipt screen for the current payment with request code 4.
     */
    private void printReceipt() {
        openReceiptSend(4);
    }

    /**
     * Two fixed pages holding the same two views for the life of the activity: page 0 is the
     * summary in controlView, page 1 the items in listPage.
     */
    class CheckOutPagerAdapter extends PagerAdapter {

        public int getCount() {
            return 2;
        }

        /**
         * Each page object is its view, so identity is enough.
         */
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg1 == arg0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view lets instantiateItem add it again later, since a view can't have
            // two parents.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v;
            if (position == 0) {
                v = controlView;
            } else {
                v = listPage;
            }
            container.addView(v);
            return v;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same page order: summary first, items second.
            if (position == 0) {
                return CheckOutActivity.this.getString(R.string.summary);
            } else {
                return CheckOutActivity.this.getString(R.string.item);
            }
        }
    }
}
