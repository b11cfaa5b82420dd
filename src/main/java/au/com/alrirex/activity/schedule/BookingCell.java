/*
 * Shows one booking as a rounded, coloured cell on the schedule grid and lets the user drag it to
 * a new slot or column and pinch it to a new length. The constructor picks the colours and child
 * views by booking kind: calendar event, unsaved booking, booking without a customer, or customer
 * booking with optional break, kennel, pet, service menu and flag rows. placeFromBooking turns the
 * booking's times and stylist or date into layout margins and a height. A drag runs from
 * startDrag, which records the original start, end and stylist, through onTouchEvent moving the
 * margins, to endDrag, which snaps to the grid, writes column and slot back into the booking and
 * recolours against overlapping siblings. hasChanged and revertChanges compare against or restore
 * those recorded values, and the overlap, tap and z-order logic all scan the sibling cells in the
 * shared parent FrameLayout.
 */
package au.com.alrirex.activity.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Pet;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import app.db.mgr.BookingMgr;
import app.db.mgr.StylistDao;

import app.util.AppConstants;
import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.PackageUtil;
import app.util.PetSelectionUtil;

import com.beardedhen.androidbootstrap.FontAwesomeText;

import net.alrirex.tapbiz.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The cell is its own GestureDetector listener, so press and tap callbacks arrive here, while
 * onTouchEvent handles the raw down, move, up and cancel events of a drag.
 */
public class BookingCell extends FrameLayout implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {

    private static final String TAG = "BookingCell";

    /**
     * Opaque red base colour for a booking with no id yet; unlike the other colours it is not
     * passed through withAlpha.
     */
    private static int NEW_BOOKING_COLOR = Color.rgb(255, 0, 0);
    /**
     * Minutes covered by one grid cell height; every pixel-to-time conversion multiplies or
     * divides by it.
     */
    private final int minutesPerSlot;   // minutes per slot
    /**
     * Integer division of 60 by minutesPerSlot, e.g. 15 gives 4; cellHeight * slotsPerHour is the
     * pixel height of one hour.
     */
    private final int slotsPerHour; // slots per hour

    /**
     * Passes pinch span changes to resizeHeight; scaleDetector only receives events while
     * dragging, so resizing only happens on a lifted cell.
     */
    private final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * Start, end and stylist id captured in startDrag; they stay null until the first drag, which
     * hasChanged treats as a change.
     */
    private Date originalStart;
    private Date originalEnd;
    private Integer originalStylistId;
    /**
     * Distance from the raw touch point to the cell's margins at ACTION_DOWN, so the cell keeps
     * the same spot under the finger while it moves.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private boolean dragging;
    private Booking booking;
    private GridView2 grid;
    private ScheduleActivity activity;
    private Context context;
    /**
     * True when this cell shows the check-out end of a kennel booking rather than the check-in
     * start.
     */
    private boolean fromEnd;
    /**
     * Five colours: index 0 is the normal booking colour and later entries are taken in order when
     * overlapping cells already use earlier ones.
     */
    private List<Integer> colorPalette;
    /**
     * Keyed by service menu master id; insertion order decides which colour wins when a booking
     * has several matching menus, and a repeated id keeps its first position but takes the later
     * colour.
     */
    private Map<Integer, Integer> overlapColors;
    /**
     * Last vertical span between the pinch fingers, so each onScale passes only the change since
     * the previous event.
     */
    float previousSpanY;
    float zoomScale;
    private int spacing;
    private int strokeWidth;
    private int baseColor;
    /**
     * Two layers of the cell background: a fill below and a transparent-filled outline above.
     */
    private GradientDrawable backgroundShape;
    private GradientDrawable strokeShape;
    /**
     * Created only for bookings with a break offset; setColors paints these views instead of the
     * background fill.
     */
    private View breakTopView;
    private View breakBottomView;
    private Paint paint;
    /**
     * Previous ACTION_MOVE y in view coordinates; 0 means no earlier sample, so that move does not
     * trigger auto-scroll.
     */
    private int lastTouchY;


    // resource
    private int cellTextSize = getResources().getInteger(R.integer.booking_cell_text_size);
    /**
     * Icon size is converted to pixels with the screen density, while cellTextSize stays unscaled
     * because TextView.setTextSize takes scaled units.
     */
    private int cellIconSize = (int) (getResources().getInteger(R.integer.booking_cell_icon_size) * BaseApplication.density);
    /**
     * Icon size in pixels, later limited to at most cellIconSize and the cell height and at least
     * 10dp.
     */
    private int iconSize;

    /**
     * Creates the start-side (check-in) form of the cell.
     */
    public BookingCell(Context context, Booking book, GridView2 grid){
        this(context, book, grid, false);
    }

    /**
     * Expects context to be a ScheduleActivity and grid to already know its cell sizes; for kennel
     * bookings it changes the booking's own start or end time.
     */
    public BookingCell(Context context, Booking book, GridView2 grid, boolean end) {
        super(context);

        // constant values
        spacing = (int)(getResources().getInteger(R.integer.booking_cell_spacing) * BaseApplication.density);
        // Outline width of 2dp, also used as a negative layer inset that hides one edge of the
        // outline on kennel cells.
        strokeWidth = (int)(2 * BaseApplication.density);
        minutesPerSlot = AppPreferences.getTimeInterval();
        // A minutesPerSlot of zero throws ArithmeticException here, and a value that does not
        // divide 60 is truncated, e.g. 25 gives 2.
        slotsPerHour = 60/minutesPerSlot;
        // booking color and overwrap color
        colorPalette = new ArrayList();
        // All palette entries get the same alpha as the colours of other cells, because
        // getColorFromOverwrapList matches palette entries against sibling base colours by exact
        // value.
        colorPalette.add(withAlpha(AppPreferences.getScheduleColorBooking()));
        colorPalette.add(withAlpha(AppPreferences.getScheduleColorBookingOverlap1()));
        colorPalette.add(withAlpha(AppPreferences.getScheduleColorBookingOverlap2()));
        colorPalette.add(withAlpha(AppPreferences.getScheduleColorBookingOverlap3()));
        colorPalette.add(withAlpha(AppPreferences.getScheduleColorBookingOverlap4()));

        // service menu master colors
        overlapColors = new LinkedHashMap<>();   // preserve the order
        overlapColors.put(AppPreferences.getScheduleCellSmId1(), withAlpha(AppPreferences.getScheduleCellSmColor1()));
        overlapColors.put(AppPreferences.getScheduleCellSmId2(), withAlpha(AppPreferences.getScheduleCellSmColor2()));
        overlapColors.put(AppPreferences.getScheduleCellSmId3(), withAlpha(AppPreferences.getScheduleCellSmColor3()));
        overlapColors.put(AppPreferences.getScheduleCellSmId4(), withAlpha(AppPreferences.getScheduleCellSmColor4()));
        overlapColors.put(AppPreferences.getScheduleCellSmId5(), withAlpha(AppPreferences.getScheduleCellSmColor5()));
        overlapColors.put(AppPreferences.getScheduleCellSmId6(), withAlpha(AppPreferences.getScheduleCellSmColor6()));
        
        zoomScale = 0.0f;

        scaleListener =  new ScaleGestureDetector.SimpleOnScaleGestureListener(){
            @Override
            public boolean onScale(ScaleGestureDetector detector){
                LogUtil.logDebugFormat("ScaleGesture", "onScale %f", detector.getScaleFactor());

                float span = detector.getCurrentSpanY() / 1;
                // Resizes by the span change since the last event, e.g. spans of 200 then 230 grow
                // the cell by 30px, within the bounds resizeHeight checks.
                resizeHeight(span - previousSpanY);
                previousSpanY = span;

                return super.onScale(detector);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector){
                LogUtil.logDebug("ScaleGesture", "onScaleBegin");
                // Resets the baseline so the first onScale delta is measured from the start of
                // this pinch, not from the previous one.
                previousSpanY = detector.getCurrentSpanY();

                return super.onScaleBegin(detector);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector){
                LogUtil.logDebug("ScaleGesture", "onScaleEnd");

                super.onScaleEnd(detector);
            }
        };

        this.context = context;
        this.fromEnd = end;

        // Throws ClassCastException if the cell is created from any other context.
        activity = (ScheduleActivity)context;

        this.booking = book;
        // Kennel cells (unassigned stylist, not rebooked) span exactly one hour at their end of
        // the stay, e.g. check-in 09:00 gets end 10:00 and check-out ending 17:00 gets start
        // 16:00. Because the booking itself is changed, getOriginalBooking reloads it by id.
        if(this.booking.isUnassignedStylist() && ! this.booking.isRebooked()) {
            // kennel check in / out cell spans 1 hour
            Calendar calendar = Calendar.getInstance();
            if(!end){
                calendar.setTime(this.booking.getStartDateTime());
                calendar.add(Calendar.HOUR_OF_DAY, 1);
                this.booking.setEndDateTime(calendar.getTime());
            }else{
                calendar.setTime(booking.getEndDateTime());
                calendar.add(Calendar.HOUR_OF_DAY, -1);
                this.booking.setStartDateTime(calendar.getTime());
            }
            LogUtil.logDebugFormat(TAG, "kennel change time : %s %s"
                    , FormatUtil.formatDateAndTime(this.booking.getStartDateTime())
                    , FormatUtil.formatDateAndTime(this.booking.getEndDateTime()));
        }

        this.grid = grid;

        scaleDetector = new ScaleGestureDetector(context, scaleListener);

        gestureDetector = new GestureDetector(this);

        // adjust text size
        float textSize = cellTextSize;
        // Text size is capped at the cell height in density-independent units, with a floor of 8,
        // e.g. density 2 and a 20px cell give at most 10.
        if(grid.getCellHeight() / BaseApplication.density > textSize){
            textSize = cellTextSize;
        }else{
            textSize = grid.getCellHeight() / BaseApplication.density;
        }
        if(textSize < 8) textSize = 8;

        // icon size
        iconSize = (grid.getCellHeight() > cellIconSize) ? cellIconSize : grid.getCellHeight();
        iconSize = (iconSize < (int)(10 * BaseApplication.density)) ? (int)(10 * BaseApplication.density) : iconSize;

        // shape
        backgroundShape = new GradientDrawable();
        strokeShape = new GradientDrawable();
        float cornerRadius = (int)(6 * BaseApplication.density);
        strokeShape.setCornerRadius(cornerRadius);
        strokeShape.setColor(Color.TRANSPARENT);

        backgroundShape.setCornerRadius(cornerRadius);
        // Layer 0 is the fill and layer 1 the outline; setLayerInset(1, ...) for kennel cells
        // targets the outline.
        Drawable shapes[] = new Drawable[]{backgroundShape, strokeShape};
        LayerDrawable cellShape = new LayerDrawable(shapes);
        this.setBackgroundDrawable(cellShape);

        // generate booking label
        if (this.booking.isGoogleCalendarEvent()) {
            baseColor = withAlpha(AppPreferences.getScheduleColorGoogleCalendar());
            setColor(baseColor);
            TextView label = new TextView(context);
            label.setPadding(spacing, spacing, spacing, spacing);
            label.setText(this.booking.getMemo());
            label.setTextColor(Color.BLACK);
            label.setTextSize(textSize);
            addView(label);
        } else if (this.booking.getId() == null) {
            // The fill is set directly rather than through setColor, so no outline stroke is drawn
            // on an unsaved booking.
            baseColor = NEW_BOOKING_COLOR;
            backgroundShape.setColor(baseColor);

            // This label becomes child 0; onTouchEvent later reads getChildAt(0) as a TextView to
            // swap in the double-tap instruction after the first move.
            TextView textView = new TextView(context);
            textView.setText(Html.fromHtml(getResources().getString(R.string.instruction_touch_and_move)));
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            // Blinks the instruction by fading from 0 to 1 over 500ms and reversing, without end.
            Animation anim = new AlphaAnimation(0.0f , 1.0f);
            anim.setDuration(500);
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            textView.startAnimation(anim);
            addView(textView);
        } else if (this.booking.getCustomer() == null) {
            // booking without customer
            baseColor = withAlpha(AppPreferences.getScheduleColorGeneralAppointment());
            setColor(baseColor);

            TextView label = new TextView(context);
            label.setPadding(spacing, spacing, spacing, spacing);
            label.setText(this.booking.getMemo());
            label.setTextColor(Color.BLACK);
            label.setTextSize(textSize);
            addView(label);
        } else {
            // setup text information contents
            if (this.booking.getBreakOffset() != null){
                // The fill stays transparent so the break gap shows through; two views paint the
                // time before and after the break. Break offset and length are hours, e.g. offset
                // 0.5 with 4 slots per hour and 30px cells gives a 60px top view.
                backgroundShape.setColor(Color.TRANSPARENT);

                breakTopView = new View(context);
                int w = grid.getCellWidth();
                double m = this.booking.getBreakOffset();
                int h = (int)(grid.getCellHeight() * (m*slotsPerHour));
                breakTopView.setLayoutParams(new FrameLayout.LayoutParams(w, h));
                GradientDrawable shapeFirstBooking = (GradientDrawable) context.getResources().getDrawable(R.drawable.break_booking_first_background);
                breakTopView.setBackgroundDrawable(shapeFirstBooking);
                addView(breakTopView);

                breakBottomView = new View(context);
                long duration = this.booking.getEndDateTime().getTime() - this.booking.getStartDateTime().getTime();
                LogUtil.logDebugFormat(TAG, "book length mins %d", (int) duration / 60 / 1000);
                // Bottom view height is booking minutes / minutesPerSlot * cellHeight minus the
                // pixels of offset plus length, and its top margin is those same pixels; e.g. 120
                // minutes, 15-minute slots, 30px cells gives 240px, and offset 0.5 plus length 0.5
                // gives 120px, so the view is 120px high starting at 120px.
                int breakBottomHeight = (int)((duration / 60 / minutesPerSlot / 1000) * grid.getCellHeight());
                int n = (int)((this.booking.getBreakLength()+this.booking.getBreakOffset()) * slotsPerHour * grid.getCellHeight());
                int breakBottomWidth = grid.getCellWidth();
                breakBottomHeight -= n;
                FrameLayout.LayoutParams breakBottomLayout = new FrameLayout.LayoutParams(breakBottomWidth, breakBottomHeight);
                breakBottomLayout.topMargin = (int)((this.booking.getBreakLength()+this.booking.getBreakOffset()) * slotsPerHour * grid.getCellHeight());
                breakBottomView.setLayoutParams(breakBottomLayout);

                GradientDrawable shapeSecondBooking = (GradientDrawable) context.getResources().getDrawable(R.drawable.break_booking_second_background);
                breakBottomView.setBackgroundDrawable(shapeSecondBooking);
                addView(breakBottomView);
            }

            // Linear Layout root for contents
            LinearLayout mContentLayout = new LinearLayout(context);
            mContentLayout.setOrientation(LinearLayout.VERTICAL);
            mContentLayout.setPadding(spacing, spacing, spacing, spacing);
            addView(mContentLayout);

            // kennel check in / out label
            if (this.booking.isUnassignedStylist()) {
                TextView mKennelLabel = new TextView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                   ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                mKennelLabel.setText(context.getString(R.string.kennel_check_in));
                mKennelLabel.setTextSize(textSize);
                mKennelLabel.setGravity(Gravity.CENTER);
                mKennelLabel.setTextColor(Color.WHITE);
                mKennelLabel.setPadding(0, 0, 0, (int) (3 * BaseApplication.density));

                // change shape
                float[] radii;
                // Check-in: the fill fades from colour at the top to transparent, the outline's
                // bottom is pushed outside the view by a negative inset, and only the top corners
                // are rounded (radii run top-left, top-right, bottom-right, bottom-left as x,y
                // pairs).
                if (!end) {   // check in
                    params.gravity = Gravity.CENTER;
                    mKennelLabel.setLayoutParams(params);
                    mContentLayout.addView(mKennelLabel);

                    // set color
                    setColors(new int[]{withAlpha(AppPreferences.getScheduleColorKennelCheckIn()), Color.TRANSPARENT});
                    cellShape.setLayerInset(1, 0, 0, 0, -1 * strokeWidth);
                    radii = new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0};
                } else {        // check out
                    // Check-out: the label sits directly in this frame at bottom centre instead of
                    // the content column, the fill fades from transparent to colour, the top edge
                    // of the outline is hidden and only the bottom corners are rounded.
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                       ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // check out
                    params2.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

                    mKennelLabel.setText(context.getString(R.string.kennel_check_out));
                    addView(mKennelLabel, params2);

                    // set color
                    setColors(new int[]{Color.TRANSPARENT, withAlpha(AppPreferences.getScheduleColorKennelCheckOut())});
                    cellShape.setLayerInset(1, 0, -1 * strokeWidth, 0, 0);
                    radii = new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius};
                }
                strokeShape.setCornerRadii(radii);
            }

            // customer name
            TextView customerLabel = new TextView(context);
            String label = (this.booking.getCustomer().isWalkIn()) ?
                context.getString(R.string.walk_in) : this.booking.getCustomer().getName();
            // if memo is empty and today is not the birthday, only show name
            if (FormatUtil.isEmpty(this.booking.getCustomer().getMemo())
                && this.booking.getCustomer().isBirthday(new Date()) == false) {
                customerLabel.setText(label);
            } else {
                SpannableStringBuilder builder = new SpannableStringBuilder(label);
                customerLabel.setText(builder);
                // if customer has memo, show fa-info-circle
                if (!FormatUtil.isEmpty(this.booking.getCustomer().getMemo())) {
                    FormatUtil.appendIconSpan(builder, " \uf06a",
                            context.getResources().getColor(R.color.orange_a700));
                    customerLabel.setText(builder);
                }
                // if customer birthday is on the booking date, show birthday icon
                if (this.booking.getCustomer().isBirthday(this.booking.getStartDateTime())) {
                    FormatUtil.appendIconSpan(builder, " \uf1fd",
                            context.getResources().getColor(R.color.pink_a400));
                    customerLabel.setText(builder);
                }
            }
            customerLabel.setLayoutParams(new FrameLayout.LayoutParams(grid.getCellWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
            customerLabel.setTextColor(Color.BLACK);
            customerLabel.setTextSize(textSize);
            customerLabel.setShadowLayer(1, 1, 0,  Color.YELLOW);
            customerLabel.setTypeface(null, Typeface.BOLD);
            LogUtil.logDebugFormat(TAG, "adjust before name text size %f %s %s", customerLabel.getTextSize(), customerLabel.getText(), label);
            // Fits the name to the cell width minus the padding on both sides.
            FormatUtil.shrinkTextToFit(customerLabel, grid.getCellWidth() - spacing * 2);
            LogUtil.logDebugFormat(TAG, "adjust after name text size %f %s", customerLabel.getTextSize(), customerLabel.getText());
            mContentLayout.addView(customerLabel);

            // creates pet label
            float smallerSize = textSize-1;
            // The pet row appears only when PackageUtil.isTapGroomApp() returns true and the
            // booking has at least one pet.
            if(PackageUtil.isTapGroomApp()) {
                List<Pet> bookingPets = PetSelectionUtil.getBookingPets(booking);
                if (bookingPets.size() > 0) {
                    TextView petLabel = new TextView(context);
                    petLabel.setLayoutParams(new FrameLayout.LayoutParams(grid.getCellWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
                    petLabel.setText(String.format("(%s)", PetSelectionUtil.joinPetNamesWithBreed(bookingPets)));
                    petLabel.setTextColor(Color.BLACK);
                    petLabel.setTextSize(smallerSize);
                    petLabel.setTypeface(null, Typeface.ITALIC);
                    LogUtil.logDebugFormat(TAG, "adjust before name text size %f %s", petLabel.getTextSize(), petLabel.getText());
                    FormatUtil.shrinkTextToFit(petLabel, grid.getCellWidth() - spacing * 2);
                    LogUtil.logDebugFormat(TAG, "adjust after name text size %f %s", petLabel.getTextSize(), petLabel.getText());
                    mContentLayout.addView(petLabel);
                }
            }

            // add service menu, if there is
            List<BookingServiceMenu> list = this.booking.getServiceMenuList();
            // getServiceMenuList must not be null; an empty list adds no menu row.
            if(list.size() > 0) {
                // show service menu as icon
                LinearLayout serviceMenuView = new LinearLayout(context);
                FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                p.topMargin = spacing;
                p.leftMargin = spacing;
                serviceMenuView.setLayoutParams(p);

                if (!AppPreferences.isShowTextOnBookingCell()) {
                    // Shows one icon per service menu master id, e.g. menus with master ids 3, 3,
                    // 5 give two icons.
                    List<Integer> added = new ArrayList<>();     // to prevent showing same icon twice
                    for (BookingServiceMenu m : list) {
                        if (!added.contains(m.getServiceMenuMasterId())) {
                            ServiceMenuMaster smMaster = m.getServiceMenuMaster();
                            ServiceMenuIconView iconView = new ServiceMenuIconView(context, smMaster);
                            iconView.setIconSize(iconSize);
                            iconView.applyRightMargin();
                            serviceMenuView.addView(iconView);
                            added.add(smMaster.getId());
                        }
                    }
                } else {
                    // show service menu as text
                    List<String> menuList = new ArrayList<>();
                    List<Integer> added = new ArrayList<>();
                    for (BookingServiceMenu m : list) {
                        if (!added.contains(m.getServiceMenuMasterId())) {
                            menuList.add(m.getServiceMenuMaster().getMenu());
                            added.add(m.getServiceMenuMasterId());
                        }
                    }
                    TextView textView = new TextView(context);
                    textView.setText(FormatUtil.join(menuList, ", "));
                    textView.setTextSize(smallerSize);
                    textView.setTextColor(Color.parseColor("#111111"));
                    textView.setTypeface(null, Typeface.BOLD);
                    textView.setShadowLayer(0.5f, 0.5f, 0, Color.WHITE);
                    serviceMenuView.addView(textView);
                }
                mContentLayout.addView(serviceMenuView);
            }

            // flags (new customer / reminder sent / complete)
            LinearLayout flagsLayout = new LinearLayout(context);
            mContentLayout.addView(flagsLayout);
            if (AppPreferences.isShowTextOnBookingCell()) {
                smallerSize = smallerSize -1;
                List<TextView> flags = new ArrayList<>();
                if (this.booking.isNewCustomerFlg()) {
                    flags.add(createLabel(R.string.new_str, Color.GREEN, (int) smallerSize));
                }
                if (this.booking.getReminderSentDateTime() != null) {
                    flags.add(createLabel(R.string.sent, Color.BLUE, (int) smallerSize));
                }
                if (this.booking.isServiceCompleteFlg()) {
                    flags.add(createLabel(R.string.sr, Color.RED, (int) smallerSize));
                }
                if (this.booking.getPaymentId() != null) {
                    flags.add(createLabel(R.string.paid, Color.RED, (int) smallerSize));
                }
                if (this.booking.isOnlineBookingFlg()) {
                    flags.add(createLabel(R.string.online, Color.BLUE, (int) smallerSize));
                }
                // Labels are measured unconstrained and their widths summed; when the running
                // total reaches the line width the current line is closed and the label starts a
                // new one. E.g. width 100 with labels of 40, 50 and 30 puts 40 and 50 on line one,
                // since 90 is below 100, and 30 on line two, since 120 is not.
                int maxLineWidth = grid.getCellWidth() - spacing * 2;
                flagsLayout.setOrientation(LinearLayout.VERTICAL);
                // create label line by line
                if (flags.size() > 0) {
                    int lineLength = 0;
                    LinearLayout flagLine = new LinearLayout(context);
                    flagLine.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    flagLine.setOrientation(LinearLayout.HORIZONTAL);
                    for (TextView flag : flags) {
                        flag.measure(0, 0);
                        lineLength += flag.getMeasuredWidth();
                        if (lineLength >= maxLineWidth) {
                            flagsLayout.addView(flagLine);
                            flagLine = new LinearLayout(context);
                            flagLine.setPadding(0,spacing,0,0);
                            flagLine.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            flagLine.setOrientation(LinearLayout.HORIZONTAL);
                            flagLine.addView(flag);
                            lineLength = flag.getMeasuredWidth();
                        } else {
                            flagLine.addView(flag);
                        }
                    }
                    flagsLayout.addView(flagLine);
                }
            } else {
                // Icon form of the same five flags; only the online icon has a transparent
                // background and stroke.
                int bgColor = Color.parseColor("#e6e6fa");
                if (this.booking.isNewCustomerFlg()) {
                    flagsLayout.addView(createIcon("fa-star", Color.GREEN, bgColor, Color.GREEN));
                }
                if (this.booking.getReminderSentDateTime() != null) {
                    flagsLayout.addView(createIcon("fa-envelope-o", Color.BLUE, bgColor, Color.BLUE));
                }
                if (this.booking.isServiceCompleteFlg()) {
                    flagsLayout.addView(createIcon("fa-pencil-square-o", Color.RED, bgColor, Color.RED));
                }
                if (this.booking.getPaymentId() != null) {
                    flagsLayout.addView(createIcon("fa-usd", Color.RED, bgColor, Color.RED));
                }
                if (this.booking.isOnlineBookingFlg()) {
                    flagsLayout.addView(createIcon("fa-paper-plane-o", Color.BLUE, Color.TRANSPARENT, Color.TRANSPARENT));
                }
            }
        }
    }

    //
    // **** methods related to booking color change on move or redo ****
    //

    // change color if overwrap
    private void updateOverlapColor() {
        // if added to GridView, and not assigned to kennel or google calendar item or new booking
        if (getParent() != null
                && booking.getId() != null
                && booking.getCustomerId() != null
                && booking.isUnassignedStylist() == false) {
            LogUtil.logDebugFormat(TAG, "change color if overwrap : view count %d", ((FrameLayout) getParent()).getChildCount());

            // Precedence: special bookings take the walk-in colour; otherwise the first service
            // menu master matching the booking wins; otherwise a palette colour not used by
            // overlapping siblings. Only saved customer bookings outside the kennel column that
            // are already attached to a parent are recoloured.
            if(booking.isSpecialBooking()){
                setColor(withAlpha(AppPreferences.getScheduleColorWalkIn()));

            } else {
                // check service menu
                for(Integer smMasterId : overlapColors.keySet()){
                    for(BookingServiceMenu sm : booking.getServiceMenuList()){
                        // Ids are compared by value.
                        if(smMasterId != null && smMasterId.equals(sm.getServiceMenuMasterId())){
                            setColor(overlapColors.get(smMasterId));
                            return;
                        }
                    }
                }

                setColor(getColorFromOverwrapList(overwrapColorList()));
            }
        }
    }

    /**
     * Scans every sibling in the parent FrameLayout and collects the base colours of the cells
     * that overlaps() reports; the same colour can appear more than once.
     */
    private List<Integer> overwrapColorList(){
        List<Integer> overwrapColorList = new ArrayList();
        for(int i = 0; i < ((FrameLayout) getParent()).getChildCount(); i++){
            View v = ((FrameLayout) getParent()).getChildAt(i);
            LogUtil.logDebugFormat(TAG, "bookcell instance :%b v != this %b", v instanceof BookingCell, v != this);
            if(v instanceof BookingCell && v != this && booking.getCustomerId() != null && overlaps(v)){
                LogUtil.logDebug(TAG, "overwrap");
                overwrapColorList.add(((BookingCell) v).getBaseColor());
            }
        }
        return overwrapColorList;
    }

    private int getColorFromOverwrapList(List<Integer> overwrapColorList){
        // use booking normal color(colorPalette[0]) if no overwrap
        int nextColor = colorPalette.get(0);
        // find next available color
        if( overwrapColorList.size() > 0) {
            // Takes the first palette entry not in the list, e.g. siblings using entries 0 and 1
            // give entry 2; when all five are used, the result stays entry 0.
            loop:
            for (Integer c : colorPalette) {
                boolean used = false;
                for (Integer oc : overwrapColorList) {
                    if (c.equals(oc)) used = true;
                }
                if (!used) {
                    nextColor = c;
                    break loop;
                }
            }
        }
        return nextColor;
    }

    // check this cell overwrap with vBookingCell
    private boolean overlaps(View view){
        // Compares layout param margins, not on-screen positions, and requires the same column
        // (equal leftMargin). It is true when the other cell's top or bottom lies strictly inside
        // this cell, or when the other cell covers it; e.g. 100-200 against 150-250 overlaps,
        // against 200-300 it does not, and identical ranges match through the last clause.
        FrameLayout.LayoutParams thisParam = (FrameLayout.LayoutParams)((FrameLayout.LayoutParams) getLayoutParams());
        int thisLeft = thisParam.leftMargin;
        int thisTop = thisParam.topMargin;
        int thisBottom = thisParam.topMargin + thisParam.height;

        FrameLayout.LayoutParams vParam = (FrameLayout.LayoutParams)((FrameLayout.LayoutParams) view.getLayoutParams());
        int vLeft = vParam.leftMargin;
        int vTop = vParam.topMargin;
        int vBottom = vParam.topMargin + vParam.height;

        LogUtil.logDebugFormat(TAG, "this left %d v left %d", thisLeft, vLeft);
        LogUtil.logDebugFormat(TAG, "check overwrap self : left %d top %d bottom %d", thisLeft, thisTop, thisBottom);
        LogUtil.logDebugFormat(TAG, "check overwrap    v : left %d top %d bottom %d", vLeft, vTop, vBottom);

        return ((FrameLayout.LayoutParams) getLayoutParams()).leftMargin == ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin && (
                   (vBottom > thisTop && vBottom < thisBottom)
                || (vTop > thisTop && vTop < thisBottom)
                || (vTop <= thisTop && vBottom >= thisBottom));
    }


    //
    //  drag related
    //
    private void endDrag(){
        // Re-enables activity gestures and restores opacity; snapToGrid also commits the position,
        // so hasChanged called after this sees the new times.
        LogUtil.logDebug(TAG, "end dragging");
        activity.gestureDisabled = false;
        dragging = false;
        setAlpha(1.0f);
        snapToGrid();
    }


    /**
     * Builds a square flag icon of 90% of iconSize; the glyph size is half of iconSize in pixels,
     * since unit 0 is COMPLEX_UNIT_PX.
     */
    private FontAwesomeText createIcon(String resID, int fgColor, int bgColor, int strokeColor){
        FontAwesomeText fvFlagIcon = new FontAwesomeText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (iconSize*0.9), (int)(iconSize*0.9));
        ((FrameLayout.LayoutParams)fvFlagIcon.getChildAt(0).getLayoutParams()).gravity = Gravity.CENTER;
        fvFlagIcon.setTextSize(0, iconSize/2);
        params.gravity = Gravity.CENTER;
        params.rightMargin = spacing/2;
        params.topMargin = spacing;
        params.bottomMargin = spacing;
        fvFlagIcon.setLayoutParams(params);
        fvFlagIcon.setIcon(resID);
        fvFlagIcon.setTextColor(fgColor);
        GradientDrawable dr = new GradientDrawable();
        // Stroke width and corner radius here are raw pixels, not scaled by density like the other
        // sizes.
        dr.setStroke(2, strokeColor);
        dr.setCornerRadius(6);
        dr.setColor(bgColor);
        fvFlagIcon.setBackgroundDrawable(dr);
        LogUtil.logDebugFormat(TAG, "fa icon size %d", (int) (iconSize * 0.9));
        return fvFlagIcon;
    }


    /**
     * Text flag shown in angle brackets on a translucent grey background; size is in scaled units.
     */
    private TextView createLabel(int strId, int fgColor, float size) {
        TextView textView = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = (int)(2 * BaseApplication.density);
        textView.setLayoutParams(params);
        textView.setText("<" + context.getString(strId) + ">");
        textView.setTextColor(fgColor);
        textView.setTextSize(size);
        textView.setPadding((int)(3 * BaseApplication.density), 0, (int)(3 * BaseApplication.density), 0);
        textView.setBackgroundColor(Color.parseColor("#66666666"));
        return textView;
    }


    private boolean hasChanged(){
        // Changed when no drag was recorded, when start or end differs, or, for saved bookings
        // only, when the stylist id differs, including null to non-null and non-null to null.
        // originalEnd is set together with originalStart in startDrag, so it is non-null whenever
        // originalStart is.
        boolean change = originalStart == null
                || !originalStart.equals(booking.getStartDateTime())
                || !originalEnd.equals(booking.getEndDateTime())
                || (booking.getId() != null && originalStylistId == null && booking.getStylistId2() != null);
        if(booking.getId() != null && originalStylistId != null && !originalStylistId.equals(booking.getStylistId2())){
            change = true;
        }
        return change;
    }

    /**
     * Sets the left margin and reapplies the params; setLayoutParams requests a new layout, and
     * getLeft reflects the change only after that pass.
     */
    private void moveToX(int x){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
        params.leftMargin = x;
        this.setLayoutParams(params);
        LogUtil.logDebugFormat(TAG, "after moveToX getLeft : %d", getLeft());
    }

    private void moveToY(int y){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
        params.topMargin = y;
        this.setLayoutParams(params);
        LogUtil.logDebugFormat(TAG, "after moveToY getTop : %d", getTop());
    }

    /**
     *  adjust the date and time of the booking
     *  adjust stylist if moved to another stylist column.
     */
    private void commitPosition(){
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
        int x = params.leftMargin;
        LogUtil.logDebug(TAG, "calling delegate 3");
        // check stylist
        LogUtil.logDebugFormat(TAG, "grid  origin.x %d leftMargin %d count %d cellwidth %d",
           x, grid.getLeftMargin(), grid.getScheduleCount(), grid.getCellWidth());
        // column number the booking is located
        int column = (x - grid.getLeftMargin()) / grid.getCellWidth();
        // stylist select by position
        LogUtil.logDebugFormat(TAG, "colmunPos %d, stylistArray.count %d, dateArray.count %d",
            column, grid.getScheduleCount(), grid.getScheduleCount());

        // Column index is (x - leftMargin) / cellWidth, e.g. leftMargin 60, width 100, x 260 gives
        // 2; snapToGrid clamps x so the index stays within the stylist list, which is indexed by
        // column in both modes.
        WeeklySchedule newStylist = grid.getStylistList().get(column);
        LogUtil.logDebugFormat(TAG, "orgId %d newId %d", originalStylistId, newStylist.getId());
        // id of the kennel (unassigned stylist) column
        Integer unassignedId = new Integer(-11);
        // A saved booking moved into or out of the kennel column is put back where it was instead
        // of being committed.
        if (booking.getId() != null
                && ((unassignedId.equals(originalStylistId) && !unassignedId.equals(newStylist.getId())) //  kennel -> normal stylist
                || (!unassignedId.equals(originalStylistId) && unassignedId.equals(newStylist.getId())))) {// normal stylist -> kennel
            revertChanges();
            return;
        }

        // A rebooked booking without a customer dropped on the kennel column is not committed: the
        // cell is centred in the visible part of the scroll view and its times are left unchanged.
        if(booking.isRebooked() && booking.getCustomer() == null && unassignedId.equals(newStylist.getId())) {
            // kennel general booking
            LogUtil.logDebug(TAG, "rebook general to kennel > error");
            params = new FrameLayout.LayoutParams(getWidth(), getHeight());
            final ScrollView baseScrollView = (ScrollView)activity.findViewById(R.id.baseScrollView);
            params.leftMargin = (baseScrollView.getWidth() - grid.getCellWidth()) / 2;
            params.topMargin = (baseScrollView.getHeight() - grid.getCellHeight()) / 2 + baseScrollView.getScrollY();
            this.setLayoutParams(params);
        }else{
            booking.setStylist(grid.getStylistList().get(column));
            booking.setStylistId2(booking.getStylist().getId());
            // A column with no stylist id marks the booking as non-named.
            if (booking.getStylistId2() == null) booking.setNonNamedFlg(true);
            // date
            Date date = grid.getDateList().get(column);
            LogUtil.logDebugFormat(TAG, "date from pos %s", FormatUtil.formatDateOnly(date));

            // Slot index from the top margin with integer division, times minutes per slot, e.g.
            // topMargin 160, grid top 40, 30px cells and 15-minute slots give (120 / 30) * 15 = 60
            // minutes.
            int offsetMinutes = (((FrameLayout.LayoutParams) getLayoutParams()).topMargin - grid.getTopMargin()) / grid.getCellHeight() * minutesPerSlot;
            LogUtil.logDebugFormat(TAG, "offset minutes %d", offsetMinutes);
            Calendar cal = new GregorianCalendar();
            cal.setTime(date);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            // Minute values above 59 roll over into hours because GregorianCalendar is lenient by
            // default, e.g. start hour 9 plus 60 minutes gives 600 minutes, which is 10:00.
            cal.set(Calendar.MINUTE, (int)(grid.getStartHour() * 60) + offsetMinutes); // start of day by minutes
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            booking.setStartDateTime(cal.getTime());
            LogUtil.logDebugFormat(TAG, "pos %d startDate %s", column, FormatUtil.formatDateAndTime(booking.getStartDateTime()));

            // End is start plus whole slots of the cell height, e.g. 90px at 30px per 15-minute
            // slot adds 45 minutes.
            cal.add(Calendar.MINUTE, (getLayoutParams().height / grid.getCellHeight() * minutesPerSlot));
            booking.setEndDateTime(cal.getTime());
            LogUtil.logDebugFormat(TAG,"Book end: %s", FormatUtil.formatDateAndTime(booking.getEndDateTime()));
        }
    }


    /**
     * Offsets are applied to the current getLeft and getTop, which hold the position from the last
     * layout pass.
     */
    private void shiftX(int offset){
        LogUtil.logDebugFormat(TAG, "shiftX offset : %d", offset);
        moveToX(getLeft() + offset);
    }
    private void shiftY(int offset){
        LogUtil.logDebugFormat(TAG, "shiftY offset : %d", offset);
        moveToY(getTop() + offset);
    }

    /**
     * Snaps vertically, then horizontally, clamps the cell inside the grid, rounds its height to
     * whole slots, and then commits and recolours; the commit reads the margins set here, so this
     * order must hold.
     */
    private void snapToGrid(){
        LogUtil.logDebugFormat(TAG, "before : snap: frame.origin.x %d frame.origin.y %d", getLeft(), getTop());

        // snap to the nearest slot boundary
        if(((int) (getY() - grid.getTopMargin())) % grid.getCellHeight() < grid.getCellHeight() / 2){
            LogUtil.logDebug(TAG, "snap to higher");
            // E.g. 30px cells with the cell 40px below the grid top leave 10, which is below 15,
            // so the cell moves up 10.
            int offset = -(getTop() - grid.getTopMargin()) % grid.getCellHeight();
            shiftY(offset);
        }else {
            LogUtil.logDebug(TAG, "snap to lower");
            // E.g. a remainder of 20 in a 30px cell moves the cell down 10 to the next boundary.
            int offset = (grid.getCellHeight() - ((getTop() - grid.getTopMargin()) % grid.getCellHeight()));
            shiftY(offset);
        }
        // Same rule across columns, e.g. with 100px columns a remainder of 30 moves left 30 and a
        // remainder of 70 moves right 30.
        if(((getLeft() - grid.getLeftMargin()) % grid.getCellWidth()) < grid.getCellWidth() / 2){
            // snap to lower
            shiftX(-((getLeft() - grid.getLeftMargin()) % grid.getCellWidth()));
        }else{
            // snap to higher
            shiftX((grid.getCellWidth() - ((getLeft() - grid.getLeftMargin()) % grid.getCellWidth())));
        }
        // Keeps the cell between the grid top and the end of the last hour, which is hours *
        // slotsPerHour * cellHeight below the grid top.
        if(getTop() < grid.getTopMargin()) {
            moveToY(grid.getTopMargin());
        }else{
            if(getTop() + getHeight() > grid.getTopMargin() + (grid.getCellHeight() * slotsPerHour) * grid.getHours()) {
                moveToY(grid.getTopMargin() + (int)((grid.getCellHeight() * slotsPerHour) * grid.getHours() - getHeight()));
            }
        }
        // Keeps the cell within the first and last stylist columns.
        if(getLeft() < grid.getLeftMargin()) {
            moveToX(grid.getLeftMargin());
        }else{
            if(getLeft() + grid.getCellWidth() > grid.getLeftMargin() + (grid.getCellWidth() * grid.getStylistList().size())) {
                moveToX(grid.getLeftMargin() + (grid.getCellWidth() * grid.getStylistList().size()) - grid.getCellWidth());
            }
        }

        // Rounds the height to whole slots, e.g. with 30px cells 100 becomes 90 and 110 becomes
        // 120; a remainder of exactly half rounds down.
        int diff = getHeight() % grid.getCellHeight();
        if(diff != 0) {
            if(diff > grid.getCellHeight() / 2){
                // round up
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
                params.height = getHeight() - diff + grid.getCellHeight();
                this.setLayoutParams(params);
            }else{
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)getLayoutParams();
                params.height = getHeight() - diff;
                this.setLayoutParams(params);
            }
        }

        commitPosition();
        updateOverlapColor();
    }

    /**
     *
     * @param color int array of background colors, the last non-transparent one becomes the base color of the booking
     */
    private void setColors(int[] color) {
        // The base colour is the last non-transparent entry, or the first entry when all are
        // transparent, e.g. {X, TRANSPARENT} gives X.
        baseColor = color[0];
        for(int c : color) {
            if(c != Color.TRANSPARENT) baseColor = c;
        }
        if (booking.getBreakOffset() == null) {
            // Several colours become a linear gradient; a single colour is a plain fill.
            if (color.length > 1) {
                // gradient over the given colors
                backgroundShape.setColors(color);
                // set Gradient Type
                backgroundShape.setGradientType(GradientDrawable.LINEAR_GRADIENT);
            } else {
                backgroundShape.setColor(baseColor);
            }
        } else {
            // For break bookings the colour goes to both break views; mutate() stops the change
            // from affecting other drawables loaded from the same resource.
            GradientDrawable topShape = (GradientDrawable)breakTopView.getBackground().mutate();
            topShape.setColor(baseColor);
            breakTopView.setBackgroundDrawable(topShape);
            GradientDrawable bottomShape = (GradientDrawable)breakBottomView.getBackground().mutate();
            bottomShape.setColor(baseColor);
            breakBottomView.setBackgroundDrawable(bottomShape);
        }
        // The outline uses the base colour with full opacity.
        strokeShape.setStroke(strokeWidth, toOpaque(baseColor));
    }

    /**
     * Keeps the RGB of the colour and replaces its alpha with AppConstants.imageQuality.
     */
    private static int withAlpha(int color) {
        return Color.argb(AppConstants.imageQuality, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Drops the alpha channel, keeping only the RGB.
     */
    private static int toOpaque(int color) {
        return Color.rgb(Color.red(color), Color.green(color), Color.blue(color));
    }

    private void setColor(int color) {
        setColors(new int[]{color});
    }

    /**
     * Read by other cells in overwrapColorList to pick a colour distinct from this one.
     */
    public int getBaseColor(){
        return baseColor;
    }

    /**
     *  handle cancel by revert move gesture.
     */
    void revertChanges(){
        // Restores the values recorded by startDrag and reloads the stylist entity by id; with no
        // original stylist, the stylist entity is left as it is and only the id is set to null.
        // Called from commitPosition when a kennel column move is refused.
        booking.setStartDateTime(originalStart);
        booking.setEndDateTime(originalEnd);
        if (originalStylistId != null) {
            booking.setStylist(StylistDao.findById(originalStylistId));
        }
        booking.setStylistId2(originalStylistId);

        this.placeFromBooking();
        this.requestLayout();
    }


    /**
     *  sets up size and position of this view
     */
    void placeFromBooking(){
        // Opening time is the booking's day at the grid start hour; fractional start hours become
        // minutes, e.g. 8.5 gives 510 minutes, which is 08:30.
        Calendar startCal = new GregorianCalendar();
        startCal.setTime(booking.getStartDateTime());
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, (int)(grid.getStartHour() * 60));
        startCal.set(Calendar.SECOND, 0);

        Date openingTime = startCal.getTime();
        LogUtil.logDebugFormat(TAG, "opening : %s", FormatUtil.formatDateAndTime(openingTime));
        LogUtil.logDebugFormat(TAG, "start : %s", FormatUtil.formatDateAndTime(booking.getStartDateTime()));

        long msec = booking.getStartDateTime().getTime() - openingTime.getTime();
        float minutes = (float)msec / 60;
        int startTimeSinceOpenMinutes = (int) (minutes / 1000);
        LogUtil.logDebugFormat(TAG, "startTime since opening in minutes %d", startTimeSinceOpenMinutes);
        // Despite its name this is the pixel height of one hour; the offset is hours since opening
        // times that height plus the grid top, e.g. start 10:30 against opening 09:00 is 1.5
        // hours, and at 120px per hour that gives 180px.
        float offsetSinceStartInMinutes = (grid.getCellHeight() * slotsPerHour);
        float startSinceOpenHour =  (float)minutes / 60  / 1000;

        int offset = Math.round(offsetSinceStartInMinutes * (startSinceOpenHour)) + grid.getTopMargin();

        LogUtil.logDebugFormat(TAG, "offset %d startSinceOpenHour %f offsetSinceStart %d", offset, startSinceOpenHour, (int)(offsetSinceStartInMinutes * startSinceOpenHour));

        // second figure out booking width and height
        long bookLengthMinute = (booking.getEndDateTime().getTime() - booking.getStartDateTime().getTime());
        LogUtil.logDebugFormat(TAG, "book length mins %d", (int) bookLengthMinute / 60 / 1000);
        // Despite its name bookLengthMinute holds milliseconds; height is minutes * cellHeight /
        // minutesPerSlot, e.g. 90 minutes with 30px cells and 15-minute slots gives 180px.
        int height = Math.round((float)(bookLengthMinute / 60 / 1000 * grid.getCellHeight()) / minutesPerSlot);

        // in one day mode, column # is determined by stylist
        int column = 0;
        // One-day mode matches the column by stylist id, with a null id matching a null-id column;
        // with no match the column stays 0.
        if(grid.isOneDayMode()){
            LogUtil.logDebugFormat(TAG, "oneDayMode: array count %d : 1st col name %s", grid.getStylistList().size(), grid.getStylistList().get(0).getName());
            for(int i = 0; i< grid.getStylistList().size() ; i++) {
                BaseEntity s = grid.getStylistList().get(i);
                LogUtil.logDebugFormat(TAG, "check the stylist colmn i %d bookSylistId %d colmunStylistId %d", i, booking.getStylistId2(), s.getId());
                if ((s.getId() == null && booking.getStylistId2() == null) ||
                    (s.getId() != null && booking.getStylistId2()!= null && s.getId().intValue() == booking.getStylistId2().intValue())) {
                    column = i;
                    LogUtil.logDebugFormat(TAG, "match colmun %d", column);
                    break;
                }
            }
        }else {
            // if it is week mode, column # is determined by dates.
            Calendar dayBegin = new GregorianCalendar();
            dayBegin.setTime(grid.getDateList().get(0));
            dayBegin.set(Calendar.HOUR_OF_DAY, 0);
            dayBegin.set(Calendar.MINUTE, 0);

            LogUtil.logDebugFormat(TAG, "not oneDayMode: array count %d : 1st col date %s", grid.getDateList().size(), FormatUtil.formatDateAndTime(dayBegin.getTime()));
            column = (int)((booking.getStartDateTime().getTime() - dayBegin.getTime().getTime()) / 86400000L);
        }

        // move frame of view
        int offsetX = grid.getLeftMargin() + grid.getCellWidth() * column;
        LogUtil.logDebugFormat(TAG, "column num %d offsetX %d", column, offsetX);
        LogUtil.logDebugFormat(TAG, "Place rect %d %d %d %d:", offsetX, offset, grid.getCellWidth(), height);

        // Changes the existing params in place, so the cell must already have FrameLayout params;
        // the values take effect at the next layout pass, which revertChanges requests.
        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)getLayoutParams();
        LogUtil.logDebugFormat(TAG, "params h %d w %d", params.height, params.width);
        params.height = height;
        params.width = grid.getCellWidth();
        params.leftMargin = offsetX;
        params.topMargin = offset;
        LogUtil.logDebugFormat(TAG, "params2 h %d w %d", params.height, params.width);
        LogUtil.logDebugFormat(TAG, "lr l %d r %d", getLeft(), getTop());
        // Recolours after placement because the overlap checks read these margins.
        updateOverlapColor();
    }

    // double tap event to open booking edit screen
    @Override
    public boolean onDoubleTap(MotionEvent e){
        // Sends this booking and every sibling booking under the tap point to the activity's
        // chooser.
        LogUtil.logDebug(TAG, "double tap : openDetail");
        activity.showBookingChoices(collectTappedBookings(e.getX(), e.getY()));
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e){
        return false;
    }

    /**
     * For saved customer bookings with a break, draws a light grey downward triangle ending at the
     * end of the break. E.g. offset 0.5h, length 0.25h, 4 slots and 30px cells give y = 60 + 30 =
     * 90, with a triangle 8dp tall.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // breaking marker
        if (booking.getId() != null && !booking.isGoogleCalendarEvent()) {
            if (booking.getCustomerId() != null && booking.getBreakOffset() != null) {
                paint = new Paint();
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setStrokeWidth(2);
                paint.setColor(getResources().getColor(R.color.light_gray));

                Path p = new Path();

                float size = 8 * BaseApplication.density;
                int x = grid.getCellWidth() / 2;
                int y = (int)((booking.getBreakOffset() * slotsPerHour * grid.getCellHeight()) + (booking.getBreakLength() * slotsPerHour * grid.getCellHeight()));
                p.moveTo(x - size/2, y - size);
                p.lineTo(x + size/2, y - size);
                p.lineTo(x, y);
                p.close();

                canvas.drawPath(p, paint);
                // The vertical segment from the break start down to the triangle is added to the
                // same path, so the second drawPath paints the triangle again along with the line.
                p.moveTo(x, (int)(booking.getBreakOffset() * slotsPerHour * grid.getCellHeight()));
                p.lineTo(x, y - size);

                canvas.drawPath(p, paint);
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
        LogUtil.logDebug(TAG, "show press");
        // Saved bookings start dragging on the detector's press recognition; unsaved bookings
        // start on ACTION_DOWN instead.
        if(booking.getId() != null) {
            startDrag();
        }

    }
    
    // handle drag in this event
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Every event goes to the gesture detector first so its press and tap callbacks can run,
        // and they may set dragging.
        gestureDetector.onTouchEvent(event);

        // Raw screen coordinates keep the drag offsets stable while the cell itself moves under
        // the finger.
        int X = (int)event.getRawX();
        int Y = (int)event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                LogUtil.logDebug(TAG, "action down");

                if(booking.getId() == null && !dragging && ! booking.isGoogleCalendarEvent()){
                    startDrag();
                }

                FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)getLayoutParams();
                // E.g. raw x 300 with leftMargin 260 gives an offset of 40, so a move to 350 sets
                // leftMargin 310.
                dragOffsetX =  X - params.leftMargin;
                dragOffsetY =  Y - params.topMargin;
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.logDebug(TAG, "up");
                if(dragging){
                    // endDrag commits the snapped position before hasChanged compares it; saved
                    // bookings go to the activity to confirm, and unsaved ones swap their
                    // instruction text.
                    endDrag();

                    if(hasChanged()){
                        if(booking.getId() != null) {
                            activity.confirmMoveBooking(this);
                        }else{
                            TextView textView = (TextView)getChildAt(0);
                            textView.setText(Html.fromHtml(getResources().getString(R.string.instruction_double_tap_to_edit)));
                        }
                    }else{
                        LogUtil.logDebug(TAG, "moved to same place");
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(dragging){
                    params =(FrameLayout.LayoutParams)getLayoutParams();
                    params.leftMargin = X - dragOffsetX;
                    params.topMargin = Y - dragOffsetY;
                    this.setLayoutParams(params);

                    // Auto-scrolls 20px per move event when the cell is within 50px of the visible
                    // edge in the direction of travel, e.g. moving up with topMargin 520 and
                    // scrollY 500 leaves 20, so it scrolls up.
                    final ScrollView baseScrollView = (ScrollView) activity.findViewById(R.id.baseScrollView);
                    // set the threshold when the scroll view starts scrolling
                    int threshold = 50;
                    // set the scroll step
                    int mScrollStep = 20;
                    int currentTouchY = Math.round(event.getY());
                    if (lastTouchY != 0) {
                        // check direction by comparing last touch point with the current one
                        boolean isMoveToUp = lastTouchY - currentTouchY > 0;
                        int difference;
                        if (isMoveToUp) {
                            difference = params.topMargin - baseScrollView.getScrollY();
                            mScrollStep = -mScrollStep;
                        } else {
                            // Moving down, the gap is from the bottom of the cell to the bottom of
                            // the visible area.
                            difference = (baseScrollView.getScrollY() + baseScrollView.getHeight())
                                - (params.topMargin + this.getHeight());
                        }
                        LogUtil.logDebugFormat(TAG, "gapY %d", difference);

                        if (difference < threshold) {
                            baseScrollView.smoothScrollBy(0, mScrollStep);
                        }

                    }
                    lastTouchY = currentTouchY;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                LogUtil.logDebug(TAG, "cancel");
                if(dragging) {
                    endDrag();
                }
                break;
            default:
                break;
        }
        // The pinch detector is fed only during a drag, so resizing applies only to a lifted cell.
        if(dragging) {
            // set scaleDetect when dragging
            scaleDetector.onTouchEvent(event);
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        LogUtil.logDebug(TAG, "long press");
    }


    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        LogUtil.logDebug(TAG, "single tap up");
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        LogUtil.logDebugFormat(TAG, "single tap comfirm : google:%b", booking.isGoogleCalendarEvent());
        // For saved bookings and calendar events, raises the first overlapping sibling in child
        // order above the others.
        if(getParent() != null && (booking.getId() != null || booking.isGoogleCalendarEvent())) {
            View topView = null;
            for (int i = 0; i < ((FrameLayout) getParent()).getChildCount(); i++) {
                View v = ((FrameLayout) getParent()).getChildAt(i);
                LogUtil.logDebugFormat(TAG, "bookcell instance :%b v != this %b", v instanceof BookingCell, v != this);
                if(v instanceof BookingCell && v != this && overlaps(v)){
                    LogUtil.logDebug(TAG, "touch up : overwrap");
                    topView = v;
                    break;
                }
            }
            if(topView != null) {
                LogUtil.logDebug(TAG, "switchng the view z-index");
                topView.bringToFront();
            }
        }
        return true;
    }

    List<Booking> collectTappedBookings(float x, float y) {
        // The list always starts with this booking; unsaved non-calendar cells return only that.
        // The tap point is moved into parent coordinates by adding this cell's margins, and any
        // sibling whose param rectangle contains it, edges included, is appended.
        List<Booking> ids = new ArrayList<>();
        ids.add(getOriginalBooking());

        if(!(booking.getId() != null || booking.isGoogleCalendarEvent())) return ids;

        FrameLayout.LayoutParams params =(FrameLayout.LayoutParams)getLayoutParams();
        float viewX = x +  params.leftMargin;
        float viewY = y + params.topMargin;
        for(int i = 0; i < ((FrameLayout) getParent()).getChildCount(); i++){
            View v = ((FrameLayout) getParent()).getChildAt(i);
            LogUtil.logDebugFormat(TAG, "bookcell instance :%b v != this %b", v instanceof BookingCell, v != this);
            if(v instanceof BookingCell && v != this){
                FrameLayout.LayoutParams vParams = (FrameLayout.LayoutParams)v.getLayoutParams();
                int vleft = vParams.leftMargin;
                int vtop = vParams.topMargin;
                int vright = vleft + vParams.width;
                int vbottom = vtop + vParams.height;

                if (viewX >= vleft && viewX <= vright && viewY >= vtop && viewY <= vbottom) {
                    LogUtil.logDebugFormat(TAG,
                         "tapped overwrap %s", booking.getCustomer() == null ? "null" : booking.getCustomer().getName());
                    ids.add(((BookingCell) v).getOriginalBooking());
                }
            }
        }
        return ids;
    }

    public Booking getOriginalBooking() {
        // Saved kennel bookings are reloaded by id because the constructor rewrote their start or
        // end time to one hour.
        return (booking.isUnassignedStylist() && booking.getId() != null) ? BookingMgr.getBookingById(booking.getId()) : booking;
    }

    public Booking getBookingFromPosition() {
        // Returns the in-memory booking, whose times and stylist commitPosition updates after each
        // drag.
        return booking;
    }

    public boolean isFromEnd() {
        return fromEnd;
    }

    /**
     * Needs an attached parent; it disables the activity's own gestures, makes the cell half
     * transparent and records the values that hasChanged and revertChanges use.
     */
    private void startDrag() {
        LogUtil.logDebug(TAG, "start dragging");
        activity.gestureDisabled = true;
        setAlpha(0.5f);
        dragging = true;

        // prevent parent scroll view from stealing touch event
        getParent().requestDisallowInterceptTouchEvent(true);
        // record the original properties
        originalStart = booking.getStartDateTime();
        originalEnd = booking.getEndDateTime();
        originalStylistId = booking.getStylistId2();
    }

    private void resizeHeight(float heightDelta) {
        // resize the cell height by the pinch span change
        if(getLayoutParams().height + heightDelta >= grid.getCellHeight() &&
                getLayoutParams().height + heightDelta <= (grid.getHours() * slotsPerHour * grid.getCellHeight())) {
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams)getLayoutParams();
            p.height = (int)(p.height + heightDelta);
            setLayoutParams(p);
        }
    }

}
