/*
 * Lets a cashier settle a Checkout passed in the intent extra "payment", either as a paid sale on
 * the confirmation page or as an invoice on the second pager page. The cashier can enter a first
 * and an optional second received amount, each with its own payment type, and can apply gift
 * voucher redemptions that lower what is still owed. The confirm button runs checkAmounts, then
 * savePayment and completePayment; completePayment stores bookings, the payment, voucher
 * redemptions and loyalty points, then shows follow-up dialogs before the activity finishes. The
 * card reader button sends the amount to PayPal Here, Square or SumUp; each result comes back
 * through onActivityResult or onNewIntent into ResultDialogFragment, whose OK button either saves
 * the payment or starts the second card charge. The fields payment, redeemedVouchers,
 * secondPaymentPending and earnedPoints carry state between these steps.
 */
package au.com.alrirex.activity.checkout;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.customer.LoyaltyPointFragment;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.GiftVoucherRedeem;
import au.com.alrirex.db.entity.GiftVoucherSale;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.LoyaltyReward;
import au.com.alrirex.util.widget.PaymentTypeSpinner;

import app.booking2.GoogleCalendarUtil;
import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.GiftVoucherMgr;
import app.db.mgr.GiftVoucherRedeemMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.LoyaltyRedeemMgr;
import app.db.mgr.PaymentRepository;
import net.alrirex.tapbiz.R;
import app.ui.AlertDialogBuilder;
import app.ui.DatePickerUtil;
import app.ui.RedeemDetailAdapter;
import app.ui.WidgetUtil;
import app.ui3.RewardMessageDialogFragment;
import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;
import app.util.MailSendTask;
import app.util.SystemUtil;
import app.util.TaxCalculator;

import com.squareup.sdk.pos.ChargeRequest;
import com.squareup.sdk.pos.CurrencyCode;
import com.squareup.sdk.pos.PosClient;
import com.squareup.sdk.pos.PosSdk;
import com.fenvevo.merchant.reader.api.SumUpAPI;
import com.fenvevo.merchant.reader.api.SumUpPayment;
import com.fenvevo.merchant.reader.models.TransactionInfo;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import adapter.GiftVoucherAdapter;
import paypal.PayPalItem;
import paypal.PayPalRequestBuilder;

/**
 * Implements MailSentCallback and RewardMessageDialogFragment.Listener only to close the screen:
 * onMailSent and cancel both call finish. The loyalty dialog's send-message button depends on
 * this, because it has no finish of its own.
 */
public class PaymentActivity extends BaseActivity implements MailSendTask.MailSentCallback, RewardMessageDialogFragment.Listener {

    // widgets
    // for customer
    TextView redeemValueText;
    /**
     * Invoice page widgets, bound in setupContent. The two date fields are read back with
     * FormatUtil.parseDate only when the confirm button is pressed while the pager shows page 1.
     */
    TextView invoiceIdText;
    EditText issueDateField;
    EditText dueDateField;
    // payment
    EditText receiveAmount;
    /**
     * Second received amount. It counts only while secondPaymentLayout is visible, because the
     * toggle listener sets it back to zero whenever the section is collapsed.
     */
    EditText secondReceiveAmount;
    TextView changeText;
    /**
     * Label next to the second-payment toggle. It switches between addLabel and removeLabel,
     * fading through the animations set in setupContent.
     */
    TextSwitcher paymentSwitcher;
    private PaymentTypeSpinner paymentTypeSpinner;
    private PaymentTypeSpinner secondPaymentTypeSpinner;
    /**
     * Shown and hidden together with secondPaymentLayout by the toggle listener.
     */
    LinearLayout priorityTextLayout;
    LinearLayout secondPaymentLayout;
    ImageView secondPaymentToggle;
    Button redeemVoucherButton;
    Button clearVoucherButton;
    /**
     * Bound from the activity layout rather than confirmationView, so it stays outside the pager.
     * updateCardReaderButton decides whether it is visible, and the page listener hides it on the
     * invoice page.
     */
    Button cardReaderButton;
    Button confirmButton;
    Button cancelButton;

    // flags
    boolean secondPaymentPending; // set true when second payment is pending

    // data
    private Checkout payment;
    /**
     * Public so that GiftVoucherRedeemDialog can append to it. When an existing payment is edited,
     * setupContent replaces it with the rows already in the database. redeemedVoucherTotal sums it
     * and saveRedeemedVouchers stores it.
     */
    public List<GiftVoucherRedeem> redeemedVouchers = new ArrayList<GiftVoucherRedeem>();

    // swipe pager
    ViewPager viewPager;

    // views in swipe pager -> setup in setupContent method
    View confirmationView;
    /**
     * Both page views are inflated once in setupContent and reused by PaymentPagerAdapter whenever
     * the pager asks for a page again.
     */
    View invoiceView;

    // drawable
    Drawable addIcon;
    /**
     * Font-based icons tinted with the receive field's text colour; the toggle shows one or the
     * other.
     */
    Drawable removeIcon;

    // msg
    String addLabel;
    /**
     * Labels loaded once from resources so the toggle listener can swap them without further
     * lookups.
     */
    String removeLabel;

    /**
     * Set only by completePayment, and only for a new payment that is not an invoice. When
     * showLoyaltyDialog finds it still at 0, it finishes the activity at once.
     */
    int earnedPoints = 0;

    // for payment type 2
    View.OnClickListener secondPaymentToggleListener = new View.OnClickListener() {
        // Collapsing the section clears the second payment on the Checkout and puts its amount
        // back to 0. The change is then recomputed from the first amount alone. For example, a
        // total of 100 with 20 in vouchers and 90 received shows a change of 10. Expanding the
        // section only shows the widgets; no amount is copied into them.
        @Override
        public void onClick(View v) {

            if (secondPaymentLayout.getVisibility() == View.VISIBLE) {
                secondPaymentLayout.setVisibility(View.GONE);
                priorityTextLayout.setVisibility(View.GONE);
                paymentSwitcher.setText(addLabel);
                secondPaymentToggle.setImageDrawable(addIcon);
                payment.setSalesForPayment2(null);
                payment.setPaymentMethod2(null);
                // Resetting the text also fires amountWatcher. The next line then states the
                // change explicitly, leaving out the now-hidden second amount.
                secondReceiveAmount.setText(FormatUtil.formatNumberPlain(0d));
                secondPaymentTypeSpinner.setSelection(0);
                changeText.setText(FormatUtil.formatNumberPlain((FormatUtil.readDoubleOrZero(receiveAmount)) - ((payment.calcTotal()) - redeemedVoucherTotal())));
                // Runs again because the second spinner no longer counts once its layout is GONE.
                updateCardReaderButton();
            } else {
                // Expanding changes visibility and labels only. The second amount keeps whatever
                // text the field held, which is 0 after an earlier collapse.
                secondPaymentLayout.setVisibility(View.VISIBLE);
                paymentSwitcher.setText(removeLabel);
                secondPaymentToggle.setImageDrawable(removeIcon);
                priorityTextLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    // afterTextChanged -> change
    private TextWatcher amountWatcher = new TextWatcher() {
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
            // An empty field, such as the one left by the touch-to-clear listeners, shows a change
            // of 0 instead of a negative value.
            if (s == null || s.length() == 0) {
                changeText.setText(FormatUtil.formatNumberPlain(0d));
            } else {
                // Text that cannot be parsed leaves the previous change on screen untouched.
                Double am = FormatUtil.parseDouble(s.toString());
                if (am != null) {
                    // The change is the first amount plus the second amount, minus the total less
                    // vouchers. Both fields are read again here, whichever one triggered the call.
                    // For example, a total of 50 with 10 in vouchers, 30 first and 15 second gives
                    // a change of 5.
                    changeText.setText(FormatUtil.formatNumberPlain((FormatUtil.readDoubleOrZero(receiveAmount))
                            + (FormatUtil.readDoubleOrZero(secondReceiveAmount))
                            - ((payment.calcTotal()) - redeemedVoucherTotal())));
                }
            }
        }
    };
    // for square
    PosClient squareClient;

    // request code
    int squareRequestCode = 102;
    /**
     * Request codes that onActivityResult uses to tell a Square result (102) from a SumUp result.
     */
    int sumUpRequestCode = 103;

    // swipe pager adapter
    class PaymentPagerAdapter extends PagerAdapter {
        /**
         * Two pages by default, payment and invoice. setupContent lowers this to 1 for an invoice
         * payment, so only the payment page can be reached.
         */
        int pageCount = 2;

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is always the confirmation view; any other position is the invoice view.
            if (position == 0) {
                return getString(R.string.payment);
            } else {
                return getString(R.string.invoice);
            }
        }

        public void setPageCount(int c) {
            pageCount = c;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the page view itself, because instantiateItem returns the view
            // it adds.
            return arg1 == arg0;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removes the view but keeps the instance. instantiateItem adds the same inflated view
            // back later, so entered values and listeners survive paging.
            container.removeView(view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                view = confirmationView;
            } else {
                view = invoiceView;
            }
            container.addView(view);
            return view;
        }
    }

    @Override
    protected void onBeforeSetup() {
        super.onBeforeSetup();
        if (BaseApplication.tablet) {
            applyDialogTheme();
        }
    }

    @Override
    protected void setupContent() {
        // Every later step reads and changes this Checkout. completePayment puts it back as the
        // "payment" extra of the result intent.
        payment = (Checkout) getIntent().getSerializableExtra("payment");

        setContentView(R.layout.payment_invoice);
        if (BaseApplication.tablet) { // adjust size in case of tablet
            // Tablets get a window of 97% of the screen height and 70% of its width. For example,
            // a 1200 x 1900 screen gives an 840 x 1843 window.
            int h = (int) (BaseApplication.screenHeight * 0.97);
            int w = (int) (BaseApplication.screenWidth * 0.7);
            getWindow().setLayout(w, h);
        }
        // Inflated without a parent; the pager adapter attaches each view when its page is
        // created.
        confirmationView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.payment_confirmation_dialog, null, false);
        invoiceView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.invoice_issue, null, false);

        WidgetUtil.applyViewStyling(confirmationView);
        WidgetUtil.applyViewStyling(invoiceView);

        PaymentPagerAdapter adapter = new PaymentPagerAdapter();
        // setup view pager
        viewPager = (ViewPager) findViewById(R.id.view_pager_main);
        PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.pager_tab_strip);

        // With a payment type already set, the tab strip is hidden and the pager has one page. The
        // invoice widgets below are still bound and filled.
        if (isInvoicePayment()) {
            tabStrip.setVisibility(View.GONE);
            adapter.setPageCount(1);
            setTitle(R.string.payment);
        } else {
            setTitle(String.format("%s / %s", getString(R.string.payment), getString(R.string.invoice)));
            tabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
            tabStrip.setDrawFullUnderline(true);
        }
        viewPager.setAdapter(adapter);
        // Only the payment page may offer the card reader. Returning to page 0 restores the button
        // from the spinner selections rather than simply showing it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                if (i != 0) {
                    if (cardReaderButton != null) cardReaderButton.setVisibility(View.GONE);
                } else if (cardReaderButton != null) {
                    updateCardReaderButton();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // add tax to the sales
        payment.addTaxToSales();

        LogUtil.logDebugFormat(logTag, "after add tax : %.16f", payment.calcTotal());

        // Captured once to fill the total label and the default received amounts. Later checks
        // call calcTotal again.
        Double total = payment.calcTotal();
        // total text
        TextView totalText = (TextView) confirmationView.findViewById(R.id.total);
        totalText.setText(FormatUtil.formatNumberPlain(total));

        paymentTypeSpinner = (PaymentTypeSpinner) confirmationView.findViewById(R.id.payment_type_spinner);
        secondPaymentTypeSpinner = (PaymentTypeSpinner) confirmationView.findViewById(R.id.payment_type_2_spinner);

        cardReaderButton = (Button) findViewById(R.id.button_card_reader);
        redeemValueText = (TextView) confirmationView.findViewById(R.id.redeem_value);
        // Starts at 0 and is replaced by the negated voucher total in refreshPaymentViews.
        redeemValueText.setText(FormatUtil.formatNumberPlain(0d));
        redeemVoucherButton = (Button) confirmationView.findViewById(R.id.redeem_voucher);


        redeemVoucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the amount still owed after vouchers as its upper limit, plus
                // the current redemptions so its adapter can take earlier entries into account.
                GiftVoucherRedeemDialog dialog = new GiftVoucherRedeemDialog(PaymentActivity.this, payment.getCustomerId(), remainingAmount(), redeemedVouchers);
                dialog.show();
            }
        });

        clearVoucherButton = (Button) confirmationView.findViewById(R.id.clear_voucher);
        clearVoucherButton.setEnabled(false);
        clearVoucherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops all pending redemptions. refreshPaymentViews then sets the first amount
                // back to the remaining total less any second amount, and the spinner that full
                // voucher cover had disabled is enabled again.
                redeemedVouchers.clear();
                redeemVoucherButton.setEnabled(true);
                refreshPaymentViews();
                paymentTypeSpinner.setEnabled(true);
            }
        });

        // receive
        receiveAmount = (EditText) confirmationView.findViewById(R.id.receive);
        // Defaults to the full total, so a cash sale paid exactly needs no typing and shows a
        // change of 0.
        receiveAmount.setText(FormatUtil.formatNumberPlain(total));
        WidgetUtil.setNumericInputType(receiveAmount);
        // change
        changeText = (TextView) confirmationView.findViewById(R.id.change);
        changeText.setText(FormatUtil.formatNumberPlain(0d));
        // when user touches the receive, it will clear whole thing
        receiveAmount.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    receiveAmount.setText(null);
                }
                return false;
            }
        });
        // for toggle button label
        priorityTextLayout = (LinearLayout) confirmationView.findViewById(R.id.priority_text);
        secondPaymentLayout = (LinearLayout) confirmationView.findViewById(R.id.payment_2_layout);
        paymentSwitcher = (TextSwitcher) confirmationView.findViewById(R.id.payment_2_button_text);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        paymentSwitcher.setInAnimation(in);
        paymentSwitcher.setOutAnimation(out);
        // labels
        addLabel = getString(R.string.add);
        removeLabel = getString(R.string.remove);

        // toggle icons in the text color of the receive field
        int textColor = receiveAmount.getTextColors().getDefaultColor();
        // The icons use the receive field's default text colour, so they match the surrounding
        // text.
        addIcon = new FontAwesomeDrawable("fa-plus-square-o", 18, textColor, this);
        removeIcon = new FontAwesomeDrawable("fa-minus-square-o", 18, textColor, this);
        // toggle button icon
        secondPaymentToggle = (ImageView) confirmationView.findViewById(R.id.payment_2_button);
        secondPaymentToggle.setImageDrawable(addIcon);

        // The icon and the label share one listener, so tapping either toggles the second payment
        // section.
        secondPaymentToggle.setOnClickListener(secondPaymentToggleListener);
        paymentSwitcher.setOnClickListener(secondPaymentToggleListener);

        // The factory must be set before setText on the TextSwitcher, because setText fills the
        // next view that the factory creates.
        paymentSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView t = new TextView(PaymentActivity.this);
                t.setGravity(Gravity.LEFT);
                return t;
            }
        });
        paymentSwitcher.setText(addLabel);

        secondReceiveAmount = (EditText) confirmationView.findViewById(R.id.receive_2);
        // Evaluates to 0 here, because the first amount was just set to the full total.
        secondReceiveAmount.setText(FormatUtil.formatNumberPlain(total - FormatUtil.readDoubleOrZero(receiveAmount)));
        WidgetUtil.setNumericInputType(secondReceiveAmount);
        // when user touches the payment 2, it will clear whole thing
        secondReceiveAmount.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    secondReceiveAmount.setText(null);
                }
                return false;
            }
        });

        // The watchers are attached after the initial amounts are set, so setting up the fields
        // does not recompute the change.
        receiveAmount.addTextChangedListener(amountWatcher);
        secondReceiveAmount.addTextChangedListener(amountWatcher);

        confirmButton = (Button) findViewById(R.id.button_ok);
        // On page 0 the amounts are checked and then saved as a payment. On page 1 no amount is
        // checked: the Checkout is flagged as an invoice with the entered dates and a cleared
        // payment time, then saved directly.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save payment type
                if (viewPager.getCurrentItem() == 0) {
                    // check total amount;
                    if (!checkAmounts()) {
                        return;
                    }
                    // save payment
                    savePayment();
                } else { // save invoice
                    // save invoice detail
                    payment.setInvoiceFlg(true);
                    // Both dates come from the text of the date-picker fields, so they follow the
                    // format that formatDateOnly wrote there.
                    payment.setInvoiceDueDate(FormatUtil.parseDate(dueDateField.getText().toString()));
                    payment.setInvoiceIssueDate(FormatUtil.parseDate(issueDateField.getText().toString()));
                    // An invoice has no payment time yet. This is also why completePayment takes
                    // the invoice branch and skips payment numbering and loyalty.
                    payment.setPaymentDateTime(null);
                    completePayment();
                }
            }
        });
        cancelButton = (Button) findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PaymentActivity.this.finish();
            }
        });

        // An id means an existing payment is being edited. Its types are selected again, and a
        // stored second payment reopens the section by clicking the toggle, which runs the same
        // listener a tap would.
        if (payment.getId() != null) { // for update payment
            // select payment type 1
            paymentTypeSpinner.selectPaymentType(payment.getPaymentTypeCode());
            if (payment.getPaymentMethod2() != null) { // show payment 2 if paid more than one way
                // select payment type 2
                secondPaymentTypeSpinner.selectPaymentType(payment.getPaymentTypeCode2());
                secondReceiveAmount.setText(FormatUtil.formatNumberPlain(payment.getSalesForPayment2()));
                secondPaymentToggle.performClick();
            }
            // Loads the redemptions already saved for this payment. On save, completePayment
            // deletes those rows and inserts whatever this list holds by then.
            redeemedVouchers = GiftVoucherRedeemMgr.findByPaymentId(payment.getId());
            refreshPaymentViews();
            // Once vouchers are present on an edited payment, no more can be added until the clear
            // button empties the list.
            if (redeemedVoucherTotal() > 0d) {
                redeemVoucherButton.setEnabled(false);
            }
        }

        // Sets the starting visibility from the initial spinner selections; the listeners below
        // keep it in step afterwards.
        cardReaderButton.setOnClickListener(cardReaderListener);
        updateCardReaderButton();

        // Any change of payment type may add or remove a card-reader type, so the button is
        // recomputed on every selection.
        paymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateCardReaderButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        secondPaymentTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateCardReaderButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // invoice page
        invoiceIdText = (TextView) invoiceView.findViewById(R.id.invoice_id);
        issueDateField = (EditText) invoiceView.findViewById(R.id.issue_date);
        dueDateField = (EditText) invoiceView.findViewById(R.id.due_date);

        // Shows the invoice number the Checkout formats; nothing on this page edits it.
        invoiceIdText.setText(payment.formatInvoiceNumber());
        DatePickerUtil.setupDatePicker(issueDateField);
        DatePickerUtil.setupDatePicker(dueDateField);

        // Uses a saved issue date if there is one, otherwise the payment time.
        Date issueDate = payment.getInvoiceIssueDate();
        if (issueDate == null) {
            issueDate = payment.getPaymentDateTime();
        }
        issueDateField.setText(FormatUtil.formatDateOnly(issueDate));

        // With no saved due date, it defaults to one month from now. Calendar clamps the day, so
        // January 31 becomes the last day of February.
        Date dueDate = payment.getInvoiceDueDate();
        if (dueDate == null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, 1);
            dueDate = cal.getTime();
        }
        dueDateField.setText(FormatUtil.formatDateOnly(dueDate));
    }

    // save the payment, then show only the ok button
    private void completePayment() {
        // add registered booking if there is booking inserted at the moment
        for (Booking b : payment.getServiceSaleList()) {
            // if special booking and not registered, add the booking
            if (b.getId() == null && b.isSpecialBooking()) {
                // Special bookings without an id are inserted before the payment is saved, so each
                // already has its id when PaymentRepository runs. Setting the id also keeps a
                // second pass from inserting them again.
                b.setId(BookingMgr.insertBooking(b));
                // if google calendar sync is on, add the event
                if (AppPreferences.isSyncGoogleCalendar()) {
                    GoogleCalendarUtil gcUtil = new GoogleCalendarUtil(this);
                    gcUtil.insertEvent(b);
                }
            }
        }

        // saving data
        LogUtil.logDebugFormat(logTag, "#test2 %d", payment.getId());
        // A null id marks a new checkout. Only this branch counts payment numbers, marks a passed
        // reward and computes loyalty points.
        if (payment.getId() == null) { // for regular payment
            PaymentRepository.insert(payment);
            LogUtil.logDebug(logTag, "voucherRedeemList size:" + redeemedVouchers.size());
            // Runs after the insert so that each redemption is linked to the stored payment.
            saveRedeemedVouchers();
            if (payment.isInvoiceFlg()) {
                Toast.makeText(this, R.string.msg_invoice_created, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.msg_payment_registered, Toast.LENGTH_SHORT).show();
                // Only completed payments take a number; invoices leave the counter unchanged.
                int nextPaymentNo = AppPreferences.getNextPaymentNo();
                AppPreferences.setNextPaymentNo(++nextPaymentNo);
                // if reward is passed
                if (getIntent().getSerializableExtra("loyaltyReward") != null) {
                    LoyaltyReward reward = (LoyaltyReward) getIntent().getSerializableExtra("loyaltyReward");
                    reward.setRedeemDate(payment.getPaymentDateTime());
                    reward.setPaymentId(payment.getId());
                    LoyaltyRedeemMgr.update(reward);
                }
                // Points are earned only when the loyalty program is on and a customer is set
                // other than -10. With the service-only option on, the sale must also include at
                // least one service.
                if (AppPreferences.isUseLoyaltyProgram() && payment.getCustomerId() != null && payment.getCustomerId() != -10 &&
                        (!AppPreferences.isLoyaltyEarnOnlyWithService() || payment.getServiceSaleList().size() > 0)) {
                    // In visit mode one point is earned per qualifying visit. For example, with a
                    // minimum purchase of 20, a total of 35 earns 1 point and a total of 15 earns
                    // none.
                    if (AppPreferences.getLoyaltyEarnType() == AppConstants.OPTION_OFF) { // visit
                        // if over min purchase, set 1
                        if (payment.calcTotal() >= AppPreferences.getLoyaltyVisitEarnMinPurchase()) {
                            earnedPoints = 1;
                        }
                    } else if (AppPreferences.getLoyaltyEarnType() == AppConstants.OPTION_ON && AppPreferences.getLoyaltyEarnSpentReqAmount() > 0) { // amount spent
                        // if Amount spent, floor
                        earnedPoints = (int) (payment.calcTotal() / AppPreferences.getLoyaltyEarnSpentReqAmount());
                    }
                    LogUtil.logDebugFormat(logTag, "adding point to the customer : %d", earnedPoints);
                }
            }
        } else { // for update payment
            // An edit saves the changes without loyalty points or payment numbering. earnedPoints
            // stays 0, so showLoyaltyDialog finishes straight away.
            PaymentRepository.update(payment);
            Toast.makeText(this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
            // Redemptions are replaced, not merged: every stored row for this payment is deleted
            // and the current list is inserted again.
            List<GiftVoucherRedeem> redeemedVouchersInDb = GiftVoucherRedeemMgr.findByPaymentId(payment.getId());
            for (GiftVoucherRedeem r : redeemedVouchersInDb) {
                GiftVoucherRedeemMgr.delete(r.getId());
            }
            saveRedeemedVouchers();
        }

        // After saving, the screen only offers to close: cancel becomes OK and confirm is hidden,
        // so the checkout cannot be saved twice.
        cancelButton.setText(R.string.ok);
        confirmButton.setVisibility(View.GONE);
        // The caller gets the updated Checkout back in the "payment" extra with RESULT_OK.
        Intent in = getIntent();
        in.putExtra("payment", payment);
        setResult(RESULT_OK, in);

        // Gift vouchers sold in this checkout are listed first in a dialog that cannot be
        // cancelled. Its OK button leads on to the loyalty dialog, which is otherwise shown at
        // once.
        if (payment.getVoucherSaleList().size() > 0) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            View voucherListLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gift_voucher_purchase_list, null);
            builder.setView(voucherListLayout);
            GiftVoucherAdapter voucherAdapter = new GiftVoucherAdapter(this, payment.getVoucherSaleList());
            ListView voucherListView = (ListView) voucherListLayout.findViewById(R.id.voucherListView);
            voucherListView.setAdapter(voucherAdapter);
            builder.setPositiveButton(
                    R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLoyaltyDialog();
                        }
                    }
            );
            builder.setCancelable(false);
            builder.setTitle(R.string.purchased_gift_voucher_detail);
            builder.show();
        } else {
            showLoyaltyDialog();
        }
    }

    /**
     * Caps the second amount at what remains after the first amount and the vouchers. For example,
     * with a total of 100, 60 first, 10 in vouchers and 50 entered second, the result is 30. An
     * empty or zero second field gives 0. If the first amount and vouchers already exceed the
     * total, the negative remainder is returned, but checkAmounts turns that case away before
     * saving or charging.
     */
    private double secondPaymentAmount() {
        double second = FormatUtil.readDoubleOrZero(secondReceiveAmount);
        double first = FormatUtil.readDoubleOrZero(receiveAmount);
        if (second == 0) return 0d;
        return second > ((payment.calcTotal()) - first - redeemedVoucherTotal()) ? payment.calcTotal() - first - redeemedVoucherTotal() : second;
    }

    private void showLoyaltyDialog() {
        if (earnedPoints > 0) { // check loyalty rewards and show dialog
            Customer customer = CustomerMgr.findById(payment.getCustomerId());
            LogUtil.logDebugFormat(logTag, "customer null %b id %d", customer == null, payment.getCustomerId());
            // Read before adjustPoints, so the dialog can show the balance as the old points plus
            // those earned now.
            int originalPoint = customer.getCurrentPoint();

            // The returned rewards are the ones offered in the dialog. A null or empty list hides
            // the redeemable section.
            final List<LoyaltyReward> rewards = LoyaltyPointFragment.adjustPoints(customer, earnedPoints);

            AlertDialogBuilder builder = new AlertDialogBuilder(PaymentActivity.this);
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View loyaltyDialogView = inflater.inflate(R.layout.loyalty_point_acquired_dialog, null);
            TextView acquiredPointView = (TextView) loyaltyDialogView.findViewById(R.id.acquired_point);
            acquiredPointView.setText(FormatUtil.integerToString(earnedPoints));
            TextView totalPointView = (TextView) loyaltyDialogView.findViewById(R.id.total_point);
            totalPointView.setText(FormatUtil.integerToString(earnedPoints + originalPoint));

            builder.setView(loyaltyDialogView);
            builder.setCancelable(false);

            boolean enableRedeem = rewards != null && rewards.size() > 0 ? true : false;

            if (enableRedeem) {
                // set items
                final List<String> rewardItems = new ArrayList<>();
                for (LoyaltyReward reward : rewards) {
                    // Each row shows the reward text followed by its point cost and the point
                    // label in brackets.
                    rewardItems.add(String.format(Locale.getDefault(), "%s [ %d %s ]", reward.getRewardItemString(), reward.getPoint(), getString(R.string.point)));
                    LogUtil.logDebugFormat(logTag, "getting reward list : %s", reward.getRewardItemString());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<>(PaymentActivity.this, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, rewardItems.toArray(new String[0]));

                ListView acquiredList = (ListView) loyaltyDialogView.findViewById(R.id.acquired_list);
                acquiredList.setAdapter(adapter);

                TextView msg = (TextView) loyaltyDialogView.findViewById(R.id.msg_loyalty_item_acquired);
                msg.setText(String.format(getString(R.string.msg_loyalty_item_acquired), customer.getName()));

                // With this reward type the cashier can hand items over at once: every listed
                // reward gets today's redeem date, and a reward tied to goods takes one unit from
                // that item's stock. A confirmation then closes the screen. The later button
                // closes it without marking anything.
                if (AppPreferences.getLoyaltyRewardType() == AppConstants.FILTER_ON) {
                    builder.setPositiveButton(
                            R.string.mark_as_redeemed,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    for (LoyaltyReward reward : rewards) {
                                        reward.setRedeemDate(new Date());
                                        LoyaltyRedeemMgr.update(reward);
                                        // stock deduction
                                        if (reward.getGoodsId() != null) {
                                            Goods goods = GoodsMasterMgr.findById(reward.getGoodsId());
                                            goods.setStock(goods.getStock() - 1);
                                            GoodsMasterMgr.update(goods);
                                        }
                                    }
                                    // show message about hand over the items to the customer
                                    AlertDialogBuilder builder = new AlertDialogBuilder(PaymentActivity.this);
                                    builder.setTitle(R.string.information);
                                    builder.setMessage(R.string.msg_mark_as_redeemed_hand_over_item_to_customer);
                                    builder.setPositiveButton(
                                            R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }
                                    );
                                    builder.show();
                                }
                            }
                    );
                    builder.setNeutralButton(
                            R.string.later,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }
                    );
                } else {
                    builder.setPositiveButton(
                            R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }
                    );
                }

                // Opens the reward message fragment without finishing. The activity closes later
                // through cancel or onMailSent.
                builder.setNegativeButton(
                        R.string.send_message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                RewardMessageDialogFragment
                                        .newInstanceForList(rewards, customer)
                                        .show(getSupportFragmentManager(), "rewardMessageSendFragment");
                            }
                        }
                );
            } else { // when there is no redeemable reward
                // With no reward reached, only the earned and total points are shown.
                loyaltyDialogView.findViewById(R.id.redeemable_item_layout).setVisibility(View.GONE);
                builder.setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }
                );
            }
            builder.setCancelable(false);
            builder.setTitle(R.string.loyalty_program);
            builder.show();
        } else { // if loyalty is not related to the purchase, just finish the activity
            // Nothing to show when no points were earned, whether from an edit, an invoice, a
            // non-qualifying sale or a disabled program.
            finish();
        }
    }

    /**
     * Chooses the amount to charge. With no second amount, it charges everything still owed after
     * vouchers. Mode 1 charges the first amount as typed, and mode 2 charges the capped second
     * amount. For example, with a total of 100, no vouchers, 70 first and 30 second, mode 1
     * charges 70 and mode 2 charges 30. An integration type other than 1, 2 or 3 starts nothing.
     */
    private void processPayment(int mode) {
        double paidAmount;
        if (FormatUtil.readDoubleOrZero(secondReceiveAmount) == 0) {
            paidAmount = remainingAmount();
        } else if (mode == 1) { // paying with #1
            paidAmount = FormatUtil.readDoubleOrZero(receiveAmount);
        } else { // paying with #2
            paidAmount = secondPaymentAmount();
        }
        if (AppPreferences.getCardReaderIntegrationType() == 1) { // PayPal Here
            startPayPalHere(paidAmount);
        } else if (AppPreferences.getCardReaderIntegrationType() == 2) { // Square
            startSquarePayment(paidAmount);
        } else if (AppPreferences.getCardReaderIntegrationType() == 3) { // SumUp
            startSumUpPayment(paidAmount);
        }
    }

    private void startPayPalHere(double amount) {
        // PayPal Here fills the braced placeholders in this return URL. Its host,
        // handlePphResponse, is the one onNewIntent checks before showing the result.
        String returnURL = getString(R.string.pph_protocol) + "://handlePphResponse/{result}?Type={Type}&InvoiceId={InvoiceId}&Tip={Tip}&TxId={TxId}";
        LogUtil.logDebugFormat(logTag, "returnURL %s", returnURL);
        PayPalRequestBuilder builder = new PayPalRequestBuilder();
        // The charge is sent as one line item of quantity 1 priced at the whole amount.
        builder.addItem(new PayPalItem(getString(R.string.total), getString(R.string.total), 1.0D, amount));
        // The currency here comes from the device locale, while the Square and SumUp paths read
        // the currency preference.
        Currency thisCurrency = Currency.getInstance(Locale.getDefault());
        builder.setCurrency(thisCurrency.getCurrencyCode());
        builder.setShipping("0");
        builder.setPaymentTerms("DueOnReceipt");
        builder.setNote("");
        // The merchant account and the payer email are added only when set and not empty.
        if (!FormatUtil.isEmpty(AppPreferences.getPaypalMerchantAccount())) {
            builder.setMerchantAccount(AppPreferences.getPaypalMerchantAccount()); // paypal account
        }
        if (payment.getCustomerId() != null) {
            Customer customer = CustomerMgr.findById(payment.getCustomerId());
            if (customer != null && !FormatUtil.isEmpty(customer.getEmail())) {
                builder.setPayerEmail(customer.getEmail());
            }
        }
        String invoice = PayPalRequestBuilder.Serializer.serialize(builder);

        String cardTypes;
        if (BaseApplication.debuggable) {
            // Debuggable builds also allow the cash and paypal tenders; release builds accept
            // cards only.
            cardTypes = "card" + "," + "cash,paypal";
        } else {
            cardTypes = "card";
        }

        // The tender list and return URL are URI-encoded before they go into the query. The
        // serialized invoice is inserted as PayPalRequestBuilder produces it, and payerPhone is
        // left empty.
        String call = MessageFormat.format(
                "paypalhere://takePayment/v2?accepted={0}&returnUrl={1}&invoice={2}&step=choosePayment&payerPhone={3}",
                Uri.encode(cardTypes),
                Uri.encode(returnURL),
                invoice,
                "");
        LogUtil.logDebugFormat(logTag, "PayPal Here URL = %s", call);
        // The result does not come back through onActivityResult but through the return URL. When
        // no app handles the paypalhere scheme, a dialog offers to open the Play Store listing.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(call));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialogBuilder dialog = new AlertDialogBuilder(this);
            dialog.setTitle(R.string.error);
            dialog.setMessage(R.string.msg_paypal_here_app_not_installed);
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // launch play store
                    SystemUtil.openPlayStore(PaymentActivity.this, "com.paypal.here");
                }
            });
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    // store the entered amounts and payment types, then save
    private void savePayment() {
        // receive amount
        payment.setReceive(FormatUtil.readDouble(receiveAmount));
        // Both raw amounts are stored as typed, and the capped second amount is saved separately
        // as sales for payment 2.
        payment.setReceive2(FormatUtil.readDouble(secondReceiveAmount));

        // Exact equality means vouchers cover the whole charge. In that case both payment types
        // are cleared and the received amount is stored as 0. For example, a total of 40 covered
        // by 40 in vouchers saves no payment method.
        if (redeemedVoucherTotal() == payment.calcTotal()) { // covered with gift voucher
            payment.setPaymentTypeCode(null);
            payment.setPaymentMethod(null);
            payment.setPaymentTypeCode2(null);
            payment.setPaymentMethod2(null);
            payment.setSalesForPayment2(null);
            payment.setReceive(0d);
        } else {
            // payment type 1
            payment.setPaymentTypeCode(paymentTypeSpinner.getSelectedPaymentTypeCode());
            payment.setPaymentMethod(paymentTypeSpinner.getSelectedItem());

            // paymentType2 and method
            double secondPaymentAmount = secondPaymentAmount();

            // A second payment is recorded only when its capped amount is not zero; otherwise
            // every second-payment field is cleared, even if a type was chosen.
            if (secondPaymentAmount != 0d) {
                payment.setPaymentTypeCode2(secondPaymentTypeSpinner.getSelectedPaymentTypeCode());
                payment.setPaymentMethod2(secondPaymentTypeSpinner.getSelectedItem());
                payment.setSalesForPayment2(secondPaymentAmount);
            } else {
                payment.setPaymentTypeCode2(null);
                payment.setPaymentMethod2(null);
                payment.setSalesForPayment2(null);
            }
        }
        completePayment();
    }

    // set all values for the square builder
    private void startSquarePayment(double amount) {
        // A Square client is created for each charge, and onActivityResult reuses it to parse the
        // reply.
        squareClient = PosSdk.createClient(this, "YOUR_SQUARE_APPLICATION_ID");

        // Cards are always allowed; debuggable builds add cash.
        Set<ChargeRequest.TenderType> tenderTypes = new LinkedHashSet<ChargeRequest.TenderType>();
        tenderTypes.add(ChargeRequest.TenderType.CARD);
        if (BaseApplication.debuggable) {
            tenderTypes.add(ChargeRequest.TenderType.CASH);
        }

        // Square takes whole minor units. For example, 12.34 becomes 1234 cents, while a JPY
        // amount of 500 stays 500. The currency code comes from the currency preference.
        if (!"JPY".equals(AppPreferences.getPaypalCurrencyCode())) {
            amount *= 100; // For jpy, amount is as it is for other currency make it cent base
        }


        // Math.round rather than a plain cast keeps floating error from dropping a cent. For
        // example, 0.29 * 100 is 28.999999999999996 as a double and rounds to 29. Square returns
        // to this app 3.5 seconds after the transaction.
        ChargeRequest request = new ChargeRequest
                .Builder((int) Math.round(amount), CurrencyCode.valueOf(AppPreferences.getPaypalCurrencyCode()))
                .autoReturn(3500, TimeUnit.MILLISECONDS)
                .restrictTendersTo(tenderTypes)
                .build();

        try {
            // When the Square app is missing, its Play Store listing is opened instead.
            startActivityForResult(squareClient.createChargeIntent(request), squareRequestCode);
        } catch (ActivityNotFoundException e) {
            squareClient.openPointOfSalePlayStoreListing();
        }
    }

    // build the SumUp payment and start the checkout
    private void startSumUpPayment(double amount) {

        SumUpPayment.Builder builder = SumUpPayment.builder();
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 12.5 is passed
        // exactly as 12.5.
        builder.total(BigDecimal.valueOf(amount));
        builder.currency(SumUpPayment.Currency.valueOf(AppPreferences.getPaypalCurrencyCode()));
        // A new random foreign transaction id is generated for every checkout attempt.
        builder.foreignTransactionId(UUID.randomUUID().toString());
        if (payment.getCustomerId() != null) {
            Customer customer = CustomerMgr.findById(payment.getCustomerId());
            if (customer != null) {
                if (!FormatUtil.isEmpty(customer.getEmail())) {
                    builder.receiptEmail(customer.getEmail());
                }
                // Receipt email and SMS are requested only for a customer who has each value on
                // file.
                if (!FormatUtil.isEmpty(customer.getPhoneNumber())) {
                    builder.receiptSMS(customer.getPhoneNumber());
                }
            }
        }
        // pass tips amount for tips goods
        if ((FormatUtil.readDoubleOrZero(secondReceiveAmount) == 0d) && (payment.calcServiceTips() != null) && payment.calcServiceTips() > 0d) {
            builder.tip(BigDecimal.valueOf(payment.calcServiceTips()));
        }

        // From here on, payment names the SumUp request and hides the Checkout field for the rest
        // of the method.
        final SumUpPayment payment = builder.build();
        LogUtil.logDebugFormat(logTag, "sum up processing : %s", payment.toString());
        SumUpAPI.checkout(this, payment, sumUpRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logDebugFormat(logTag, "onActivityResult %d", resultCode);
        // for square
        if (requestCode == squareRequestCode) {
            // A Square reply with no data is ignored and no result dialog appears.
            if (data == null) return;

            Bundle args = new Bundle();
            args.putInt("resultCode", resultCode);
            // squareClient is null if this instance never started a Square charge, so one is
            // created before the reply is parsed.
            if (squareClient == null) {
                squareClient = PosSdk.createClient(this, "YOUR_SQUARE_APPLICATION_ID");
            }

            // Success passes both transaction ids to the dialog; failure passes the error code
            // name and debug description.
            if (resultCode == Activity.RESULT_OK) {
                ChargeRequest.Success success = squareClient.parseChargeSuccess(data);
                String clientTransactionId = success.clientTransactionId;
                String serverTransactionId = success.serverTransactionId;
                args.putString("clientTransactionId", clientTransactionId);
                args.putString("serverTransactionId", serverTransactionId);

            } else {
                ChargeRequest.Error error = squareClient.parseChargeError(data);
                args.putString("errorCode", error.code.name());
                args.putString("errorDescription", error.debugDescription);
                LogUtil.logDebugFormat(logTag, "error description : %s", error.debugDescription);
            }
            ResultDialogFragment f = new ResultDialogFragment();
            f.setArguments(args);
            f.setCancelable(false);
            // The same fragment tag is used for every provider's result dialog.
            f.show(getSupportFragmentManager(), "squareResultDialogFragment");
        } else if (requestCode == sumUpRequestCode) {
            if (data != null) {
                Bundle extras = data.getExtras();
                // SumUp replies arrive as extras. The "smp-result-code" value becomes the dialog's
                // resultCode, and ResultDialogFragment counts 1 as success.
                LogUtil.logDebug(logTag, "Result code: " + extras.getInt("smp-result-code"));
                LogUtil.logDebug(logTag, "Message: " + extras.getString("smp-message"));
                final String txCode = extras.getString("smp-tx-code");
                LogUtil.logDebug(logTag, (txCode != null) ? "Transaction Code: " + txCode : "");
                final boolean isReceiptSent = extras.getBoolean("smp-receipt-sent");
                LogUtil.logDebug(logTag, "Receipt sent: " + isReceiptSent);
                final TransactionInfo txInfo = extras.getParcelable("tx-info");
                LogUtil.logDebug(logTag, (txInfo != null) ? "Transaction Info : " + txInfo : "");

                Bundle args = new Bundle();
                args.putInt("resultCode", extras.getInt("smp-result-code"));
                args.putString("transactionCode", extras.getString("smp-tx-code"));
                args.putString("message", extras.getString("smp-message"));
                ResultDialogFragment f = new ResultDialogFragment();
                f.setArguments(args);
                f.setCancelable(false);
                f.show(getSupportFragmentManager(), "squareResultDialogFragment");
            } else {
                LogUtil.logDebug(logTag, "data null for sumup transaction");
            }
        }
        // return for payment request
        else if (requestCode == 888 || requestCode == SystemUtil.requestCode) {
            finish();
            Toast.makeText(this, getString(R.string.sent_saved), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // PayPal Here sends its result as a new intent whose data URI is the return URL built in
        // startPayPalHere.
        final Uri uri = intent.getData();

        if (uri == null) {
            return;
        }

        String host = uri.getHost();
        // for paypal here
        if ("handlePphResponse".equals(host)) {
            // Only the URI is passed. "resultCode" is absent, so it reads as 0 in the dialog, and
            // success is decided from the URI's Type parameter instead.
            Bundle args = new Bundle();
            args.putParcelable("paypalResultUri", uri);

            ResultDialogFragment f = new ResultDialogFragment();
            f.setArguments(args);
            f.setCancelable(false);
            f.show(getSupportFragmentManager(), "squareResultDialogFragment");
        }
    }

    // update cardreader button state (shown or hidden depends on the selected payment type)
    private void updateCardReaderButton() {
        // The button is visible when the first type has process type code "1", or when the second
        // section is open and the second type has that code.
        if ("1".equals(paymentTypeSpinner.getSelectedItem().getProcessTypeCode())
                || (secondPaymentLayout.getVisibility() == View.VISIBLE && "1".equals(secondPaymentTypeSpinner.getSelectedItem().getProcessTypeCode()))) {
            cardReaderButton.setVisibility(View.VISIBLE);
        } else {
            cardReaderButton.setVisibility(View.GONE);
        }
    }

    // true when the payment already has a payment type; the invoice page is hidden then
    private boolean isInvoicePayment() {
        // A null payment counts as not an invoice payment.
        return payment != null && payment.getPaymentTypeCode() != null;
    }

    // click listener of the card reader button
    // it check if enough amount paid and call the processPayment if all good
    View.OnClickListener cardReaderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The amounts must pass the same checks as the confirm button before any card is
            // charged.
            if (!checkAmounts()) return;

            // When both types have process type code "1" and the second amount is positive, the
            // first amount is charged now and the flag keeps the second charge for
            // ResultDialogFragment's OK. If only the first type has that code, it is charged
            // alone; otherwise only the second type has it and is charged with mode 2.
            secondPaymentPending = false;
            if ("1".equals(paymentTypeSpinner.getSelectedItem().getProcessTypeCode())
                    && "1".equals(secondPaymentTypeSpinner.getSelectedItem().getProcessTypeCode())
                    && secondPaymentAmount() > 0d) {
                secondPaymentPending = true;
                processPayment(1);
            } else if ("1".equals(paymentTypeSpinner.getSelectedItem().getProcessTypeCode())) {
                processPayment(1);
            } else {
                processPayment(2);
            }
        }
    };

    // return true if all amounts is acceptable
    private boolean checkAmounts() {

        // The total here should match the one shown, since tax was added once in setupContent.
        LogUtil.logDebugFormat(logTag, "after add tax 2 : %.16f", payment.calcTotal());
        // validate receive amount
        if (BigDecimal.valueOf(TaxCalculator.roundAmount((FormatUtil.readDoubleOrZero(receiveAmount))
                + (FormatUtil.readDoubleOrZero(secondReceiveAmount))
                + (redeemedVoucherTotal())).doubleValue()).compareTo(
                BigDecimal.valueOf(TaxCalculator.roundAmount(payment.calcTotal()).doubleValue()))
                == -1) {
            showError(String.format(getString(R.string.msg_receive_less_than_charge),
                    FormatUtil.formatNumberPlain((FormatUtil.readDoubleOrZero(receiveAmount))
                            + (FormatUtil.readDoubleOrZero(secondReceiveAmount))
                            + (redeemedVoucherTotal())),
                    FormatUtil.formatNumberPlain(payment.calcTotal())
            ));
            return false;
        } else if (FormatUtil.readDoubleOrZero(receiveAmount) + redeemedVoucherTotal() >= payment.calcTotal()
                && FormatUtil.readDoubleOrZero(secondReceiveAmount) > 0d) {
            // when the payment1 covers the payment
            showErrorDialog(getString(R.string.msg_payment_type1_covers_all_payment),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            secondPaymentToggle.performClick();
                        }
                    });
            return false;
        }
        return true;
    }

    @Override
    public void onMailSent() {
        finish();
    }

    @Override
    public void cancel() {
        finish();
    }

    // calculate remaining amount to be paid after subtracting redeemed amount
    double remainingAmount() {
        // The amount still owed after vouchers. For example, a total of 80 with 30 redeemed leaves
        // 50.
        return payment.calcTotal() - redeemedVoucherTotal();
    }

    //return redeemed voucher total
    double redeemedVoucherTotal() {
        // An empty list gives 0.
        double total = 0d;
        for (GiftVoucherRedeem grv : redeemedVouchers) {
            total += grv.getRedeemValue();
        }
        return total;
    }

    // save redeemed vouchers
    void saveRedeemedVouchers() {
        for (GiftVoucherRedeem grv : redeemedVouchers) {
            LogUtil.logDebug(logTag, "redeem value :" + grv.getRedeemValue());
            // Each redemption is linked to this payment and inserted. Its voucher's owner is then
            // set to the paying customer when one is set and differs, which means every redemption
            // must carry its GiftVoucherSale here.
            grv.setPayment(payment);
            GiftVoucherRedeemMgr.insert(grv);
            GiftVoucherSale gvs = grv.getGiftVoucher();
            if (payment.getCustomerId() != null && (gvs.getOwnerCustomerId() == null || !gvs.getOwnerCustomerId().equals(payment.getCustomerId()))) {
                gvs.setOwnerCustomerId(payment.getCustomerId());
                GiftVoucherMgr.update(gvs);
            }
        }
    }

    // update display based on redeem amount
    void refreshPaymentViews() {
        // Shows the voucher total as a negative line. The first amount becomes the remaining total
        // less the second amount, but not below 0. For example, a total of 100 with 30 in vouchers
        // and 20 second gives 50, and with 80 second it gives 0.
        double totalRedeem = redeemedVoucherTotal();

        redeemValueText.setText(FormatUtil.formatNumberPlain(-1 * totalRedeem));

        double vm =
                remainingAmount() - FormatUtil.readDoubleOrZero(secondReceiveAmount) < 0d
                        ? 0d
                        : remainingAmount() - FormatUtil.readDoubleOrZero(secondReceiveAmount);

        receiveAmount.setText(FormatUtil.formatNumberPlain(vm));

        // Nothing here enables the redeem button again; only the clear button does that.
        if (remainingAmount() <= 0d) { // if it's empty, disable adding voucher
            redeemVoucherButton.setEnabled(false);
        }

        // Exact cover by vouchers locks the first payment type, which savePayment then clears.
        if (totalRedeem == payment.calcTotal()) {
            paymentTypeSpinner.setEnabled(false);
        }

        // show redeemed voucher details
        if (redeemedVouchers.size() > 0) {
            LinearLayout layout = (LinearLayout) confirmationView.findViewById(R.id.redeem_voucher_detail);
            layout.setVisibility(View.VISIBLE);
            ListView listView = (ListView) confirmationView.findViewById(R.id.redeem_detail_list);
            List<String[]> list = new ArrayList<String[]>();
            for (GiftVoucherRedeem redeem : redeemedVouchers) {
                list.add(new String[]{
                        redeem.getGiftVoucher() == null ? getString(R.string.not_available) : redeem.getGiftVoucher().getDisplayId(),
                        FormatUtil.formatNumberPlain(redeem.getRedeemValue())});
            }
            RedeemDetailAdapter adapter = new RedeemDetailAdapter(this, list);
            listView.setAdapter(adapter);
            clearVoucherButton.setEnabled(true);
        } else {
            LinearLayout layout = (LinearLayout) confirmationView.findViewById(R.id.redeem_voucher_detail);
            layout.setVisibility(View.GONE);
            clearVoucherButton.setEnabled(false); // when there is no voucher to clear, disable the button
        }
    }

    /**
     * Shows the outcome of a card charge for whichever integration type is currently set in
     * preferences, filling two detail rows and an icon from its arguments. Its OK button drives
     * the next step on the owning PaymentActivity: on success it either saves the payment or,
     * while a second charge is pending, clears the flag and starts that charge. A failure only
     * closes the dialog, so the cashier can retry or pay another way.
     */
    public static class ResultDialogFragment extends DialogFragment {
        private PaymentActivity paymentActivity;
        Drawable errorIcon;
        Drawable successIcon;

        @Override
        public void onAttach(Activity activity) {
            // Keeps a typed reference only when attached to a PaymentActivity, because the OK
            // button calls into it.
            if (activity instanceof PaymentActivity)
                paymentActivity = (PaymentActivity) activity;

            // Icons are 50 density-scaled units on tablets and 30 elsewhere. For example, at
            // density 2 a phone icon is 60 pixels. Error is opaque red and success opaque green.
            int r = BaseApplication.tablet ? 50 : 30;
            errorIcon = new FontAwesomeDrawable("fa-times", (int) (r * BaseApplication.density), 0xffff0000, getActivity());
            successIcon = new FontAwesomeDrawable("fa-check", (int) (r * BaseApplication.density), 0xff00ff00, getActivity());

            super.onAttach(activity);
        }

        @Override
        public void setArguments(Bundle args) {
            super.setArguments(args);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A missing "resultCode" reads as 0, as on the PayPal path.
            int resultCode = getArguments().getInt("resultCode");
            // The provider is taken from current preferences, not from the request that produced
            // the result.
            Boolean isPayPal = (AppPreferences.getCardReaderIntegrationType() == 1);
            Boolean isSquare = (AppPreferences.getCardReaderIntegrationType() == 2);
            Boolean isSumUp = (AppPreferences.getCardReaderIntegrationType() == 3);
            Uri uri = getArguments().getParcelable("paypalResultUri");
            String paypalResultType = "";
            if (uri != null) {
                paypalResultType = uri.getQueryParameter("Type");
            }
            // Square succeeds on RESULT_OK and SumUp on result code 1. PayPal succeeds when the
            // Type parameter is neither Cancel nor Unknown, compared without case.
            // paypalResultType stays empty for the other providers.
            Boolean isSuccess = (isSquare && resultCode == Activity.RESULT_OK) ||
                    (isSumUp && resultCode == 1) ||
                    (isPayPal && !"Cancel".equalsIgnoreCase(paypalResultType) && !"Unknown".equalsIgnoreCase(paypalResultType));
            AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View v = inflater.inflate(R.layout.square_result, null);
            builder.setView(v);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Save only after the last pending charge succeeds. While
                            // secondPaymentPending is set, the first success triggers the second
                            // charge in mode 2 instead.
                            if (isSuccess) {
                                if (!paymentActivity.secondPaymentPending) {
                                    paymentActivity.savePayment();
                                } else {
                                    paymentActivity.secondPaymentPending = false;
                                    paymentActivity.processPayment(2);
                                }
                            }
                        }
                    });

            TextView detail1Label = (TextView) v.findViewById(R.id.transaction_detail_1_label);
            TextView detail2Label = (TextView) v.findViewById(R.id.transaction_detail_2_label);
            TextView detail1 = (TextView) v.findViewById(R.id.transaction_detail_1);
            TextView detail2 = (TextView) v.findViewById(R.id.transaction_detail_2);
            ImageView imageView = (ImageView) v.findViewById(R.id.txResultImage);
            TextView messageView = (TextView) v.findViewById(R.id.txResultMessage);
            ImageView cardProcessorLogo = (ImageView) v.findViewById(R.id.card_processor_logo);

            if (isSuccess) {
                messageView.setText(R.string.transaction_completed);
                imageView.setImageDrawable(successIcon);
            } else {
                messageView.setText(R.string.transaction_cancelled);
                imageView.setImageDrawable(errorIcon);
            }
            // A Square success shows the server transaction id, and the client id row is hidden
            // when empty. A failure shows the error code and description, each falling back to the
            // not-available label.
            if (isSquare) {
                if (isSuccess) {
                    String t2 = getArguments().getString("serverTransactionId");
                    String t3 = getArguments().getString("clientTransactionId");
                    detail1Label.setText(String.format("%s (%s)", getString(R.string.transaction_id), getString(R.string.server_tech)));
                    detail1.setText(FormatUtil.isEmpty(t2) ? getString(R.string.not_available) : t2);
                    if (FormatUtil.isEmpty(t3)) {
                        v.findViewById(R.id.transaction_detail_2_layout).setVisibility(View.GONE);
                    } else {
                        detail2Label.setText(String.format("%s (%s)", getString(R.string.transaction_id), getString(R.string.client_tech)));
                        detail2.setText(FormatUtil.isEmpty(t3) ? getString(R.string.not_available) : t3);
                    }
                } else {
                    detail1Label.setText(getString(R.string.error));
                    String t1 = getArguments().getString("errorCode");
                    detail1.setText(FormatUtil.isEmpty(t1) ? getString(R.string.not_available) : t1);
                    detail2Label.setText("");
                    t1 = getArguments().getString("errorDescription");
                    detail2.setText(FormatUtil.isEmpty(t1) ? getString(R.string.not_available) : t1);
                }
            } else if (isSumUp) {
                // SumUp shows its message as the label and adds the numeric code on failure. The
                // transaction code is shown only when present.
                cardProcessorLogo.setImageResource(R.drawable.sumup_logo);
                if (isSuccess) {
                    detail1Label.setText(getArguments().getString("message"));
                } else {
                    detail1Label.setText(String.format("%s (code : %d)", getArguments().getString("message"), resultCode));
                }
                if (getArguments().getString("transactionCode") != null)
                    detail1.setText(getArguments().getString("transactionCode"));
                // detail2 is not required for sumup
                v.findViewById(R.id.transaction_detail_2_layout).setVisibility(View.GONE);
            } else if (isPayPal) {
                // A PayPal success shows the Type as the label and the InvoiceId query parameter
                // as the value.
                cardProcessorLogo.setImageResource(R.drawable.paypal_logo);
                if (isSuccess) {
                    detail1Label.setText(paypalResultType);
                    detail1.setText(uri.getQueryParameter("InvoiceId"));
                } else {
                    detail1Label.setText(R.string.not_available);
                    detail1.setText(R.string.not_available);
                }
                // detail2 is not required for paypal here
                v.findViewById(R.id.transaction_detail_2_layout).setVisibility(View.GONE);
            }

            return builder.create();
        }
    }

    // Gift Voucher Redeem Dialog
    private static class GiftVoucherRedeemDialog extends AlertDialog {
        ListView voucherListView;
        /**
         * With no customer the list starts empty, and vouchers can then only be found by searching
         * their id.
         */
        Integer customerId;
        List<GiftVoucherSale> vouchers;
        GiftVoucherAdapter voucherAdapter;
        /**
         * The remaining amount when the dialog opened; a selection above it is refused.
         */
        double maxAmount;
        /**
         * Expected to be the PaymentActivity, since it is cast to BaseActivity for messages and to
         * PaymentActivity to add redemptions.
         */
        Context context;

        /**
         * Builds the voucher selection dialog: vouchers owned by the customer are listed with
         * entry fields through GiftVoucherAdapter, together with the remaining balance. A search
         * box can replace the list with one voucher found by id. The real OK handling is attached
         * in show(). After checks for amount, expiry and owner, applyVouchers appends redemptions
         * to the activity and dismisses.
         */
        protected GiftVoucherRedeemDialog(final Context context, Integer customerId, double maxRedeemValue, List<GiftVoucherRedeem> redeemed) {
            super(context, R.style.AlertDialogCustom);
            this.context = context;
            this.maxAmount = maxRedeemValue;
            this.customerId = customerId;
            View titleView = AlertDialogBuilder.createTitleView(context);
            TextView titleText = (TextView) titleView.findViewWithTag(AlertDialogBuilder.titleTag);
            titleText.setText(R.string.gift_voucher_select);
            setCustomTitle(titleView);
            final View contentView = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gift_voucher_redeem_select, null);
            WidgetUtil.applyViewStyling(contentView);
            setView(contentView);

            if (customerId != null) {
                vouchers = GiftVoucherMgr.findByOwnerCustomerId(customerId);
            } else {
                vouchers = new ArrayList<GiftVoucherSale>(); // initialize empty one
            }
            // for voucher select
            voucherAdapter = new GiftVoucherAdapter(context, vouchers, redeemed, maxRedeemValue);
            voucherListView = (ListView) contentView.findViewById(R.id.voucherList);
            voucherListView.setAdapter(voucherAdapter);
            // balance
            TextView textView = (TextView) contentView.findViewById(R.id.balance);
            textView.setText(FormatUtil.formatNumberPlain(maxRedeemValue));

            // These empty listeners only make both buttons exist. show() later replaces the
            // positive click so the dialog stays open on a validation error, while cancel
            // dismisses as AlertDialog buttons do by default.
            this.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            this.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            // search button
            contentView.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty id shows a mandatory-field error and an unknown id a not-found
                    // error. A found voucher replaces the whole list whoever owns it, and the
                    // confirm state is recomputed.
                    String code = ((TextView) contentView.findViewById(R.id.voucher_id)).getText().toString();
                    if (FormatUtil.isEmpty(code)) {
                        ((BaseActivity) context).showError(context.getString(R.string.msg_mandate_common, context.getString(R.string.voucher_id)));
                    } else {
                        GiftVoucherSale voucher = GiftVoucherMgr.findByIdString(code);
                        if (voucher == null) {
                            ((BaseActivity) context).showError(context.getString(R.string.msg_not_found_common, context.getString(R.string.gift_voucher)));
                        } else {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            // force set voucher to be available
                            vouchers.clear();
                            vouchers.add(voucher);
                            voucherAdapter.notifyDataSetChanged();
                            updateConfirmButton();
                        }
                    }
                }
            });

        }

        // based on the condition to set ok button enabled or disabled
        void updateConfirmButton() {
            // getButton returns a usable button only after the dialog is shown, which is why
            // show() calls this after super.show(). An empty list disables OK silently; a list
            // with nothing redeemable disables it with a message.
            if (vouchers.size() == 0) {
                getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            } else if (voucherAdapter.getRedeemableCount() == 0) {
                getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                ((BaseActivity) context).showInfoRes(R.string.msg_no_voucher_redeemable);
            } else {
                getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
            }
        }

        // verify voucher owner
        void confirmVoucherOwner() {
            // With a customer set, every listed voucher not owned by that customer is gathered,
            // whether or not a value was entered for it. Ids are padded by FormatUtil.padLeft to
            // width 5 for the message.
            List<String> noOwnerVoucherIds = new ArrayList<String>();
            for (GiftVoucherSale voucher : vouchers) {
                if (customerId != null
                        && (voucher.getOwnerCustomerId() == null || !voucher.getOwnerCustomerId().equals(customerId))) {
                    noOwnerVoucherIds.add(FormatUtil.padLeft(voucher.getId(), 5));
                }
            }
            // The confirmation names the customer and the vouchers whose owner will change. OK
            // applies the selection, while cancel leaves the selection dialog open.
            if (noOwnerVoucherIds.size() > 0) {
                String customerName = CustomerMgr.findById(customerId).getName();

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.confirmation);
                builder.setMessage(context.getString(R.string.msg_confirmation_voucher_owner_set, customerName, FormatUtil.joinWithComma(noOwnerVoucherIds)));
                builder.setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                applyVouchers();
                            }
                        });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // nothing to do
                    }
                });
                builder.show();
            } else {
                applyVouchers();
            }
        }

        /**
         * Each voucher with a nonzero entered value becomes a new redemption appended to the
         * activity's list, so reopening the dialog adds to the earlier entries rather than
         * replacing them. The activity views are refreshed before the dialog closes.
         */
        void applyVouchers() {
            // set redeem Value and add to the redeemed list
            for (GiftVoucherSale gv : vouchers) {
                if (gv.getEnteredRedeemValue() != null && gv.getEnteredRedeemValue() != 0d) {
                    GiftVoucherRedeem r = new GiftVoucherRedeem();
                    r.setGiftVoucher(gv);
                    r.setRedeemValue(gv.getEnteredRedeemValue());
                    ((PaymentActivity) context).redeemedVouchers.add(r);
                }
            }
            ((PaymentActivity) context).refreshPaymentViews();
            dismiss();
        }

        @Override
        public void show() {
            // super.show() comes first so that the buttons exist for updateConfirmButton and for
            // replacing the click listener.
            super.show();
            updateConfirmButton();

            // override alertbuilder OK button operation to prevent dismiss
            Button button = getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    voucherListView.clearFocus();
                    // A selected total of 0 is refused as missing, and anything above maxAmount is
                    // refused with the 0 to maximum range. For example, with a maximum of 50,
                    // selecting 60 shows the range error.
                    double amount = voucherAdapter.getSelectedTotal();
                    // mandate
                    if (amount == 0) {
                        ((BaseActivity) context).showError(context.getString(R.string.msg_mandate_common, getContext().getString(R.string.redeem_value)));
                        return;
                    } else if (amount > maxAmount) {
                        ((BaseActivity) context).showError(context.getString(R.string.msg_enter_between_a_and_b, FormatUtil.formatNumberPlain(0d), FormatUtil.formatNumberPlain(maxAmount)));
                        return;
                    }
                    // check voucher expire state
                    List<String> expiredVoucherIds = new ArrayList<String>();
                    for (GiftVoucherSale gv : vouchers) {
                        if (gv.getEnteredRedeemValue() != null && gv.getEnteredRedeemValue() != 0d) {
                            if (gv.isExpired()) {
                                expiredVoucherIds.add(FormatUtil.padLeft(gv.getId(), 5));
                            }
                        }
                    }
                    if (expiredVoucherIds.size() > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.confirmation);
                        builder.setMessage(context.getString(R.string.msg_voucher_expired, FormatUtil.joinWithComma(expiredVoucherIds)));
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        confirmVoucherOwner();
                                    }
                                });
                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        });
                        builder.show();
                    } else {
                        confirmVoucherOwner();
                    }

                }
            });
        }
    }

}
