/*
 * Shows and edits the service record of the booking held by the hosting ServiceRecordActivity:
 * customer name, stylist, appointment or kennel times, memo, fee, color mixes, chosen service
 * menus and, in the Tap Groom build, pets. onCreateView binds views and click handlers, and
 * onActivityCreated fills them from the booking, loads its color mixes and calls
 * refreshServiceMenu, which turns editing on only while the booking is not yet marked
 * service-complete. The fragment keeps menuIds, colors and selectedPets as working state between
 * the pickers and saveChanges, which writes them back. Whether editing is on is read later from
 * the add-color button's visibility, so refreshServiceMenu must run before any picker opens.
 */
package au.com.alrirex.activity.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.account.InvoiceReviewActivity;
import au.com.alrirex.activity.account.PaymentReviewActivity;
import au.com.alrirex.activity.customer.PetVaccinationActivity;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.ColorMix;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.widget.StylistSpinner;

import app.db.mgr.BookingMgr;
import app.db.mgr.ColorRepository;
import app.db.mgr.PaymentRepository;
import app.db.mgr.PetDao;

import app.ui.ListDialogFragment;
import app.ui.WidgetUtil;
import app.ui2.BaseFragment;

import app.util.LogUtil;
import app.util.EntityCache;
import app.util.FormatUtil;
import app.util.PackageUtil;
import app.util.PetSelectionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Serves as the callback target both for the service-menu picker and for the pet list dialog
 * opened through PetSelectionUtil.
 */
public class ServiceRecordInfoFragment extends BaseFragment implements ServiceMenuSelectFragment.ServiceMenuListener, ListDialogFragment.ListSelectionListener {

    private static final String TAG = "ServiceRecordInfoFragment";

    private StylistSpinner stylistSpinner;
    private TextView serviceDateText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView nameText;
    private TextView kennelCheckInDateText;
    private TextView kennelCheckInTimeText;
    private TextView kennelCheckOutDateText;
    private TextView kennelCheckOutTimeText;
    private EditText memoEdit;

    /**
     * Taken from ServiceRecordActivity.booking in onAttach, onCreateView and onActivityCreated;
     * the saved-state copy is used only when the activity's field is null.
     */
    private Booking booking;
    /**
     * Color mixes of the booking, loaded in onActivityCreated before refreshServiceMenu builds the
     * adapter over this list; saveChanges inserts each non-empty entry of it.
     */
    private List<ColorMix> colors;
    private ListView colorList;
    private HairColorAdapter menuAdapter;
    private ImageButton addColorButton;
    private Customer customer;
    /**
     * Reloaded on each pet-field tap; onItemsSelected maps checked positions into this list, so it
     * must be the list the picker was shown.
     */
    List<Pet> pets;
    EditText petEdit;
    /**
     * Pets currently chosen for the booking; the first one is what the vaccination history opens.
     */
    private List<Pet> selectedPets = new ArrayList<>();
    /**
     * Master ids of the chosen service menus, rebuilt from the booking in refreshServiceMenu,
     * handed to the picker and turned into BookingServiceMenu rows by saveChanges.
     */
    private List<Integer> menuIds = new ArrayList<>();

    /*
     * Service Menu
     */
    private Button selectServiceButton;
    private LinearLayout serviceLayout;
    TextView feeText;

    /**
     * Shared by the select button and the icon layout; the picker gets the customer, the current
     * edit mode and menuIds, and reports back to this fragment.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ServiceMenuSelectFragment fragment = new ServiceMenuSelectFragment(booking.getCustomer(), isColorEditable(), menuIds, ServiceRecordInfoFragment.this);
            fragment.show(ServiceRecordInfoFragment.this.getActivity().getSupportFragmentManager(), "ServiceRecordInfoFragment");
        }
    };

    @Override
    public void onItemsSelected(SparseBooleanArray checkedItems) {
        // The selection is rebuilt from scratch; for example checked entries {0:true, 2:false,
        // 3:true} give pets at positions 0 and 3.
        selectedPets = new ArrayList<Pet>();
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.valueAt(i)) {
                int pos = checkedItems.keyAt(i);
                LogUtil.logDebugFormat(TAG, "selected pos : %d", pos);
                selectedPets.add(pets.get(pos));
            }
        }
        petEdit.setText(PetSelectionUtil.joinPetNamesWithBreed(selectedPets));
    }


    /*
     * validate menu
     */
    boolean isServiceSelectionValid() {
        // Fails when the adapter reports an incomplete row; the message names a color in the AU
        // AlriRex build and an item otherwise.
        if (!menuAdapter.isComplete()) {
            showMessage(getString(R.string.msg_mandate_common,
                    getString(PackageUtil.isAuAlriRexApp() ? R.string.color : R.string.item)));
            return false;
        }

        return true;
    }


    /*
     * saves colors, service menus and pets of the booking.
     */
    void saveChanges(boolean finish) {
        // delete color list
        ColorRepository.deleteByBooking(booking);
        // All mixes of the booking were deleted just above, so each one with a color is inserted
        // again and rows with an empty color are dropped.
        for (ColorMix color : colors) {
            if (!FormatUtil.isEmpty(color.getColor())) {
                ColorRepository.insertColorMix(color);
            }
        }

        // set updated value
        WeeklySchedule stylist;
        // A booking with no assigned stylist is a kennel stay, so a placeholder schedule with id
        // -11 and the kennel name replaces the spinner choice.
        if (!booking.isUnassignedStylist()) {
            stylist = stylistSpinner.getSelectedItem();
        } else {
            stylist = new WeeklySchedule();
            stylist.setId(-11);
            stylist.setName(getString(R.string.kennel));
        }
        booking.setStylistId2(stylist.getId());
        booking.setStylist(stylist);
        // Once this is saved, the next refreshServiceMenu opens the record read-only, since edit
        // mode is the negation of this flag.
        booking.setServiceCompleteFlg(true);
        booking.setMemo(memoEdit.getText().toString());
        List<BookingServiceMenu> menuList = new ArrayList<BookingServiceMenu>();
        // Ids that EntityCache cannot resolve are left out of the saved menu list.
        for (Integer id : menuIds) {
            BookingServiceMenu bookMenu = new BookingServiceMenu();
            ServiceMenuMaster menu = EntityCache.findServiceMenuById(id);
            if (menu != null) {
                bookMenu.setServiceMenuMaster(menu);
                bookMenu.setServiceMenuName(bookMenu.getServiceMenuMaster().getMenu());
                bookMenu.setBookingId(booking.getId());
                bookMenu.setServiceMenuMasterId(id);
                menuList.add(bookMenu);
                LogUtil.logDebug(TAG, "menu checked id : " + bookMenu.getServiceMenuMasterId());
            }
        }
        booking.setServiceMenuList(menuList);

        BookingMgr.updateBooking(booking);
        Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();

        // Pets are written only in the Tap Groom build, after the booking itself is updated.
        if (PackageUtil.isTapGroomApp()) {
            PetSelectionUtil.savePets(selectedPets, booking, true);
        }
    }

    /**
     * A null fee shows the not-available text with no link; otherwise the whole formatted amount
     * becomes a link to its payment.
     */
    void showFee(Double fee) {
        LogUtil.logDebug(TAG, "setting fee : " + ((fee == null) ? "null" : fee));
        if (fee != null) {
            SpannableStringBuilder sb = new SpannableStringBuilder(FormatUtil.formatNumber(fee, true));
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    LogUtil.logDebugFormat(TAG, "click %d", booking.getPaymentId());
                    // The payment id is read from the activity's booking at click time; nothing
                    // opens if no checkout is found.
                    Checkout checkout = PaymentRepository.findById(((ServiceRecordActivity) getActivity()).booking.getPaymentId());
                    if (checkout != null) {
                        Intent intent;
                        // An unpaid invoice opens the invoice review and is dated by its issue
                        // date; anything else opens the payment review, dated by payment time.
                        if (checkout.isUnpaidInvoice()) {
                            intent = new Intent(getActivity(), InvoiceReviewActivity.class);
                        } else {
                            intent = new Intent(getActivity(), PaymentReviewActivity.class);
                        }
                        // The review range spans the whole month of that date, keeping its time of
                        // day; for example a payment on the 17th of a 30-day month gives a start
                        // on the 1st and an end on the 30th.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(checkout.isUnpaidInvoice() ? checkout.getInvoiceIssueDate() : checkout.getPaymentDateTime());
                        cal.set(Calendar.DATE, 1);
                        intent.putExtra("start", cal.getTime());
                        cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
                        intent.putExtra("selectedId", ((ServiceRecordActivity) getActivity()).booking.getPaymentId());
                        intent.putExtra("end", cal.getTime());

                        startActivity(intent);
                    }
                    feeText.invalidate();
                }
            };
            sb.setSpan(clickableSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the clickable span would not receive touches.
            feeText.setMovementMethod(LinkMovementMethod.getInstance());
            feeText.setText(sb);
        } else {
            feeText.setText(getString(R.string.not_available));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // read data from input booking
        booking = ((ServiceRecordActivity) getActivity()).booking;
        // The activity's booking wins; the serialized copy from onSaveInstanceState is only a
        // fallback.
        if ((booking == null) && (savedInstanceState != null)) {
            booking = (Booking) savedInstanceState.getSerializable("booking");
        }
        colorList = (ListView) rootView.findViewById(R.id.hair_color_list);
        addColorButton = (ImageButton) rootView.findViewById(R.id.button_add_color);
        // Adds a blank mix tied to this booking and scrolls to the last row so the new entry is
        // visible.
        addColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logDebug(TAG, "adding color");
                ColorMix color = new ColorMix();
                color.setBookingId(booking.getId());
                menuAdapter.add(color);
                colorList.smoothScrollToPosition(colors.size() - 1);
            }
        });
        // set non editable fields
        customer = booking.getCustomer();
        LogUtil.logDebug(TAG, customer.getId() + ":" + customer.getName());
        nameText.setText(customer.getName());
        stylistSpinner.selectStylist(booking.getStylist());
        // set time and fee
        rootView.findViewById(R.id.appointment_time_layout).setVisibility(booking.isUnassignedStylist() ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.kennel_time_layout).setVisibility(booking.isUnassignedStylist() ? View.VISIBLE : View.GONE);
        if (!booking.isUnassignedStylist()) {
            serviceDateText.setText(FormatUtil.formatDateOnly(booking.getStartDateTime()));
            startTimeText.setText(FormatUtil.formatTime(booking.getStartDateTime()));
            endTimeText.setText(FormatUtil.formatTime(booking.getEndDateTime()));
        } else {
            kennelCheckInTimeText.setText(FormatUtil.formatTime(booking.getStartDateTime()));
            kennelCheckOutTimeText.setText(FormatUtil.formatTime(booking.getEndDateTime()));
            kennelCheckInDateText.setText(FormatUtil.formatDateOnly(booking.getStartDateTime()));
            kennelCheckOutDateText.setText(FormatUtil.formatDateOnly(booking.getEndDateTime()));
        }
        memoEdit.setText(booking.getMemo());
        showFee(booking.getFee());

        // set editable fields, requesting repo
        colors = ColorRepository.findByBookingId(booking.getId());

        if (PackageUtil.isTapGroomApp()) {
            selectedPets = PetSelectionUtil.getBookingPets(booking);
            petEdit.setText(PetSelectionUtil.joinPetNamesWithBreed(selectedPets));
        }

        // refresh service menu
        boolean edit = !booking.isServiceCompleteFlg();
        refreshServiceMenu(edit);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        booking = ((ServiceRecordActivity) activity).booking;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.service_record_info_fragment, container, false);
        booking = ((ServiceRecordActivity) getActivity()).booking;

        stylistSpinner = (StylistSpinner) rootView.findViewById(R.id.stylist_select_spinner);
        serviceDateText = (TextView) rootView.findViewById(R.id.service_date);
        startTimeText = (TextView) rootView.findViewById(R.id.start_time);
        endTimeText = (TextView) rootView.findViewById(R.id.end_time);
        memoEdit = (EditText) rootView.findViewById(R.id.memo);
        nameText = (TextView) rootView.findViewById(R.id.name);
        feeText = (TextView) rootView.findViewById(R.id.fee);

        kennelCheckInDateText = (TextView) rootView.findViewById(R.id.kennel_check_in_date);
        kennelCheckInTimeText = (TextView) rootView.findViewById(R.id.kennel_check_in_time);
        kennelCheckOutDateText = (TextView) rootView.findViewById(R.id.kennel_check_out_date);
        kennelCheckOutTimeText = (TextView) rootView.findViewById(R.id.kennel_check_out_time);

        /*
         * Tap Groom specific
         */
        if (PackageUtil.isTapGroomApp()) {
            rootView.findViewById(R.id.pet_layout).setVisibility(View.VISIBLE);
            petEdit = (EditText) rootView.findViewById(R.id.pet);
            // TYPE_NULL keeps the keyboard away, so the field acts only as a button that opens the
            // pet picker.
            petEdit.setInputType(InputType.TYPE_NULL);
            petEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No picker in read-only mode.
                    if (isColorEditable() == false) {
                        return;
                    }
                    pets = PetDao.listPetsByCustomer(customer.getId(), true);
                    // An empty list shows a message instead of an empty picker.
                    if (pets.size() == 0) {
                        showMessageRes(R.string.msg_no_pet_registered);
                    } else {
                        PetSelectionUtil.showPetPicker(getActivity(), ServiceRecordInfoFragment.this, pets, selectedPets, booking);
                    }
                }
            });
        }

        /*
         * Service menu
         */
        selectServiceButton = (Button) rootView.findViewById(R.id.select_service);
        serviceLayout = (LinearLayout) rootView.findViewById(R.id.service_layout);
        selectServiceButton.setOnClickListener(menuClickListener);
        serviceLayout.setOnClickListener(menuClickListener);

        /*
         * Vaccination
         */
        rootView.findViewById(R.id.vaccination_layout).setVisibility(PackageUtil.isTapGroomApp() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.vaccination_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs at least one selected pet; only the first one is passed on.
                if (selectedPets == null || selectedPets.size() == 0) {
                    showMessage(String.format(getString(R.string.msg_common_select), getString(R.string.pet)));
                } else {
                    Intent intent = new Intent(getActivity(), PetVaccinationActivity.class);
                    intent.putExtra("pet", selectedPets.get(0));
                    startActivity(intent);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored so onActivityCreated can restore it when the activity's booking is null.
        outState.putSerializable("booking", booking);
    }

    /**
     * Edit mode is not stored separately; it is whatever refreshServiceMenu last set on the
     * add-color button.
     */
    private boolean isColorEditable() {
        return addColorButton.getVisibility() == View.VISIBLE;
    }

    void refreshServiceMenu(boolean isEdit) {

        // Spinner and memo follow the same edit flag as the color list.
        addColorButton.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        ((BaseActivity) getActivity()).setViewsEnabled(isEdit, stylistSpinner, memoEdit);

        // set menu id list
        menuIds = new ArrayList<>();
        for (BookingServiceMenu menu: booking.getServiceMenuList()) {
            menuIds.add(menu.getServiceMenuMasterId());
        }

        LogUtil.logDebugFormat(TAG, "serviceMenuSize %d", menuIds.size());

        // set service menu icon and text
        refreshServiceLayout();

        // enable layout
        selectServiceButton.setVisibility(isEdit && (booking.getServiceMenuList().size() <= 0) ? View.VISIBLE : View.GONE);

        // set color list
        menuAdapter = new HairColorAdapter(getActivity(), colors, isEdit);
        colorList.setAdapter(menuAdapter);
    }

    private void refreshServiceLayout() {
        WidgetUtil.showServiceIcons(getActivity(), serviceLayout, selectServiceButton, menuIds);
    }

    @Override
    public void onServiceSelected(ServiceMenuMaster serviceMenu) {
        throw new RuntimeException();
    }

    @Override
    public void onConfirm() {
        // After the picker confirms, the icons are redrawn from menuIds.
        refreshServiceLayout();
    }

    @Override
    public void onSelectionCancelled() {

    }

    @Override
    public void onClear() {
        throw new RuntimeException();
    }
}
