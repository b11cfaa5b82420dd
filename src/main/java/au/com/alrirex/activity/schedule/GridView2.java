/*
 * Renders a booking schedule as a time grid, with one column per stylist for a single day or one
 * column per date for a single stylist. setScheduleData sets the visible hour range from working
 * hours, setScheduleCount sets column width, and setCellHeight sets row height, view height and
 * the hour labels. onDraw paints the background and lines and records gridRect.
 * updateCurrentTimeLine reads gridRect to place the now-line, and updateTopLabels builds the
 * column headers and then the closed or off-hours overlays. The stylist and date lists are read by
 * matching index, so they must line up.
 */
package au.com.alrirex.activity.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.WeeklySchedule;

import app.db.mgr.BookingMgr;
import app.db.mgr.DayOffMgr;

import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.AppPreferences;
import app.util.SystemTimeUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class GridView2 extends FrameLayout {

	// gridView height = cellHeight * cells per hour * hours
	private final int slotMinutes = AppPreferences.getTimeInterval();
	/**
	 * Integer division, so a 15-minute interval gives 4 cells per hour; an interval that does not
	 * divide 60 is truncated, and the hour labels and solid lines only appear where a slot starts
	 * exactly on the hour.
	 */
	private final int cellsPerHour = 60 / slotMinutes;

	// default vaues
	private int leftMargin, topMargin, cellHeight;
	private int cellWidth;
	private int scheduleCount;
	/**
	 * startHour is a fractional hour of the day (8.5 is 08:30), and hours is the length of the
	 * grid in hours; both are set by setScheduleData.
	 */
	private float startHour;
	private float hours;
	private boolean oneDayMode;
	
	/**
	 * Stays all zeros until the first onDraw, and updateCurrentTimeLine hides the now-line while
	 * that is so.
	 */
	private Rect gridRect;
	private Paint fillPaint;
	private Path linePath;

	private Paint line;
	private Paint dash;
	
		/**
		 * Minutes from grid start used at the last placement of the now-line, kept so the line is
		 * only moved again when the minute changes.
		 */
		float lastOffset;
		
	private FrameLayout timeLabelsLayout;
	private LinearLayout currentTimeLabelLayout;
	private TextView currentTimeLabel;
	private FrameLayout currentTimeLayout;
	private FrameLayout backgroundLayout;
	private FrameLayout columnsLayout;
	private Context context;

	// reference to the list of dates
	private List<WeeklySchedule> stylists;
	private List<Date> dateList;
	/**
	 * Loaded once when the view is built, so later changes to days off are not seen by this
	 * instance.
	 */
	private Map<Integer, List<Date>> closedDays; // stylistId (-20 for salon), List<off day>
	
	public GridView2(Context context) {
		super(context);
		leftMargin = (int) (70 * BaseApplication.density);
		topMargin = (int) (5 * BaseApplication.density);
		// An hour is kept at about 120 dp however it is split: 15-minute slots give round(120/4) =
		// 30 dp per cell, which is then scaled by density.
		cellHeight = (int) (Math.round(120f / cellsPerHour) * BaseApplication.density);
		gridRect = new Rect();
		fillPaint = new Paint();
		linePath = new Path();
		this.context = context;
		
		// set up line style
		line = new Paint();
		line.setStrokeWidth(2);
		line.setColor(Color.GRAY);
		line.setStyle(Paint.Style.STROKE);

		// set up dash style
		dash = new Paint();
		dash.setStrokeWidth(1);
		dash.setColor(Color.GRAY);
		dash.setStyle(Paint.Style.STROKE);
		// Dashes are 20 px drawn and 10 px gap; this paint is used for the lines between full
		// hours.
		dash.setPathEffect(new DashPathEffect(new float[] { 20, 10 }, 0));

		setBackgroundColor(Color.TRANSPARENT);
		backgroundLayout = new FrameLayout(context);
		columnsLayout = new FrameLayout(context);
		addView(backgroundLayout);
		addView(columnsLayout);

		timeLabelsLayout = new FrameLayout(context);
		addView(timeLabelsLayout);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then added below with addView, so its layout params are the
		// FrameLayout ones that updateCurrentTimeLine and onDraw cast to and change.
		currentTimeLayout = (FrameLayout) inflater.inflate(R.layout.grid_current_time, null);
		currentTimeLabelLayout = (LinearLayout) currentTimeLayout.findViewById(R.id.current_time_label_layout);
		currentTimeLabel = (TextView) currentTimeLayout.findViewById(R.id.current_time_label);
		currentTimeLabel.setTextSize(getResources().getInteger(R.integer.schedule_time_label_font_size));
		
		addView(currentTimeLayout);
		closedDays = DayOffMgr.listOffDatesByStylist();
	}

	private enum DayStatus {
		DAY_WORK, DAY_CLOSE, DAY_OFF
	};

	// check if salon is open for the dateTime for the stylist
	private DayStatus dayStatus(Calendar dateTime, WeeklySchedule stylist) {
		// reset for day comparison
		dateTime.set(Calendar.HOUR_OF_DAY, 0);
		dateTime.set(Calendar.MINUTE, 0);
		dateTime.set(Calendar.SECOND, 0);
		dateTime.set(Calendar.MILLISECOND, 0);
		LogUtil.logDebugFormat("GridView", "check open day : %s %s", FormatUtil.formatDateOnly(dateTime.getTime()), stylist.getName());

		List<Date> closedDays_salon = closedDays.get(-20);
		List<Date> closedDays_stylist = closedDays.get(stylist.getId());
		
		if (AppPreferences.isClosedOnDay(dateTime.get(Calendar.DAY_OF_WEEK))
				|| (closedDays_salon != null && closedDays_salon.contains(dateTime.getTime()))) {
			return DayStatus.DAY_CLOSE;
		}
		if (stylist.isDayEnabled(dateTime.get(Calendar.DAY_OF_WEEK)) 
				|| (closedDays_stylist != null && closedDays_stylist.contains(dateTime.getTime()))) {
			return DayStatus.DAY_OFF;
		}
		return DayStatus.DAY_WORK;
	}

	/**
	 * Removes and rebuilds every overlay on each call. A column whose day is not DAY_WORK gets one
	 * overlay over its full height; otherwise, shaded blocks cover the time before the stylist
	 * starts and after they end. Column i uses stylist i and date i, so getDateList must have at
	 * least as many entries as getStylistList.
	 */
	private void updateColumnOverlays() {

		int textSize = getResources().getInteger(R.integer.booking_cell_text_size);
		float cellDensity = getCellHeight() / BaseApplication.density;
		// Text size is the smaller of the configured size and the cell height in dp, so a 10 dp
		// cell with a configured size of 12 gives 10.
		float textSizeInDensity = cellDensity > textSize ? textSize : cellDensity;
		
		float startHourOfDay = 0f;
		float endHourOfDay = 0f;
		float offset = 0f;

		columnsLayout.removeAllViews();
		Date date;
		Calendar dateTime = new GregorianCalendar();

		for (int i = 0; i < getStylistList().size(); i++) {

			WeeklySchedule stylist = getStylistList().get(i);
			date = getDateList().get(i);

			dateTime.setTime(date);

			// if the salon is closed or the stylist is off, block whole column
			if (dayStatus(dateTime, stylist) != DayStatus.DAY_WORK) {
				LogUtil.logDebugFormat("GridView", "close day, %s %s", FormatUtil.formatDateOnly(date), stylist.getName());

				// closed area
				DayOverlayView weeklyTimeDiv = new DayOverlayView(context);
				// Full grid height, cellHeight * cellsPerHour * hours: with 30 px cells, 4 cells
				// per hour and 9 hours, this is 1080 px.
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getCellWidth(), (int) (getCellHeight() * cellsPerHour * getHours()));
				layoutParams.leftMargin = getLeftMargin() + getCellWidth() * i;
				layoutParams.topMargin = getTopMargin();
				weeklyTimeDiv.setLayoutParams(layoutParams);
				// The day-off colour is used for DAY_OFF and black for DAY_CLOSE; both are shown
				// at half opacity.
				weeklyTimeDiv.setBackgroundColor((dayStatus(dateTime, stylist) != DayStatus.DAY_CLOSE)
									? context.getResources().getColor(R.color.schedule_day_off) : Color.BLACK);
				weeklyTimeDiv.setAlpha(0.5f);
				weeklyTimeDiv.setText((dayStatus(dateTime, stylist) == DayStatus.DAY_CLOSE) ? R.string.day_close : R.string.day_off);
				weeklyTimeDiv.setGravity(Gravity.CENTER);
				weeklyTimeDiv.setTextColor(Color.WHITE);
				weeklyTimeDiv.setTextSize(textSizeInDensity);
				
				columnsLayout.addView(weeklyTimeDiv);
			} else {

				startHourOfDay = SystemTimeUtil.getHourOfDay(stylist.getStartForDay(dateTime.get(Calendar.DAY_OF_WEEK)));
				endHourOfDay = SystemTimeUtil.getHourOfDay(stylist.getEndForDay(dateTime.get(Calendar.DAY_OF_WEEK)));
				
				 LogUtil.logDebugFormat("GridView", "check stylist schedule : %s %s", stylist.getName(), FormatUtil.formatDateOnly(date));

				// if salon is open, block column with stylist working hours
				// check if start time of stylist is late then this grid setting
				offset = startHourOfDay - startHour;
				if (offset > 0) {
					LogUtil.logDebugFormat("GridView", "start late %f", offset);
					
					// block the area before stylist starts
					View early = new DayOverlayView(context);
					FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(getCellWidth(), 
																							(int) (getCellHeight() * cellsPerHour * offset));
					layoutParams1.leftMargin = getLeftMargin() + getCellWidth() * i;
					layoutParams1.topMargin = getTopMargin();
					early.setLayoutParams(layoutParams1);
					early.setBackgroundColor(Color.BLACK);
					early.setAlpha(0.5f);
					columnsLayout.addView(early);
				}

				// check if end time of stylist is earlier then the grid end hour
				offset = (startHour + hours) - endHourOfDay;
				if (offset > 0) {
					LogUtil.logDebugFormat("GridView", "end early %f", offset);
					
					// block the area after stylist ends
					View early = new DayOverlayView(context);
					FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(getCellWidth(), 
																							(int) (getCellHeight() * cellsPerHour * offset));
					layoutParams2.leftMargin = getLeftMargin() + getCellWidth() * i;
					layoutParams2.topMargin = getTopMargin() + (int) (getCellHeight() * cellsPerHour * (endHourOfDay - startHour));
					early.setLayoutParams(layoutParams2);
					early.setBackgroundColor(Color.BLACK);
					early.setAlpha(0.5f);
					columnsLayout.addView(early);
				}
			}
		}
	}

	/**
	 * Walks the slots in minutes from the grid start and adds a label at each full hour, lined up
	 * with the solid lines that onDraw draws. topPosition moves by one cell per slot, so it always
	 * tracks the pixel row of minute i.
	 */
	private void setTimeLabels() {

		timeLabelsLayout.removeAllViews();
		LogUtil.logDebug("GridView", "setTimeLabel");

		Calendar dateTime = new GregorianCalendar();
		dateTime.set(Calendar.MINUTE, 0);
		dateTime.set(Calendar.SECOND, 0);
		dateTime.set(Calendar.MILLISECOND, 0);
		
		int hour = (int) getStartHour();
		
		// if starts with 0.5, then start displaying next hour
		if (getStartHour() - (int) getStartHour() != 0) { 
			hour++;
		}

		int topPosition = 0;
		for (float i = startHour * 60; i < (startHour + hours) * 60; i += slotMinutes) {
			if (i % 60 == 0) { // print time every one hours
			
				LogUtil.logDebugFormat("GridView", "time label i = %f", i);

				TextView label = new TextView(context);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getLeftMargin(),
																						FrameLayout.LayoutParams.WRAP_CONTENT);
				label.setTextSize(getResources().getInteger(R.integer.schedule_time_label_font_size));
				label.setTextColor(Color.rgb(140, 112, 84));
				label.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
				label.setPadding((int) (0), 0, (int) (7 * BaseApplication.density), 0);
				
				dateTime.set(Calendar.HOUR_OF_DAY, hour);
				label.setText(FormatUtil.formatTime(dateTime.getTime()));
				layoutParams.height = (int) (BaseApplication.density * 20);
				// Subtracting half of the fixed 20 dp label height centres the text on the hour
				// line.
				layoutParams.topMargin = getTopMargin() + topPosition - (layoutParams.height)/2;
				label.setLayoutParams(layoutParams);
				timeLabelsLayout.addView(label);

				hour++;
			}
			topPosition += getCellHeight();
		}
	}

	// set data having date or stylist list
	public void setScheduleData(List<WeeklySchedule> stylists, List<Date> dates) {
		this.stylists = stylists;
		this.dateList = dates;
		float start, close;
		start = Float.MAX_VALUE;
		close = -1;
		
		if (isOneDayMode()) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(dates.get(0));
			// find earliest open hour and latest close hour
			for (WeeklySchedule e : stylists) {
				start = Math.min(SystemTimeUtil.getHourOfDay(e.getStartForDay(calendar.get(Calendar.DAY_OF_WEEK))), start);
				close = Math.max(SystemTimeUtil.getHourOfDay(e.getEndForDay(calendar.get(Calendar.DAY_OF_WEEK))), close);
			}
		} else {
			WeeklySchedule stylist = stylists.get(0);
			// find earliest open hour and latest close hour
			for (Date date : dates) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				start = Math.min(start, SystemTimeUtil.getHourOfDay(stylist.getStartForDay(calendar.get(Calendar.DAY_OF_WEEK))));
				LogUtil.logDebugFormat("GridView", "check start %d %f", 
											calendar.get(Calendar.DAY_OF_WEEK), SystemTimeUtil.getHourOfDay(stylist.getStartForDay(calendar.get(Calendar.DAY_OF_WEEK))));
				close = Math.max(close, SystemTimeUtil.getHourOfDay(stylist.getEndForDay(calendar.get(Calendar.DAY_OF_WEEK))));
			}
		}
		
		// align start to a multiple of the time interval
		float adjustedStart = start * 60;
		
		if (Math.round(adjustedStart) % AppPreferences.getTimeInterval() != 0) {
			adjustedStart = (Math.round(adjustedStart) - (Math.round(adjustedStart) % AppPreferences.getTimeInterval()));
			start = adjustedStart / 60;
		}
		
		setStartHour(start);
		// Hours are measured from the aligned start, so moving the start earlier lengthens the
		// grid and the close time stays at the bottom edge.
		setHours(close - start);
		LogUtil.logDebugFormat("GridView", "set up grid startHour %f closeHour %f hours %f", start, close, getHours());	
	}

	/**
	 * Builds one header per column in the activity's topLabelBase container, so the context must
	 * be a ScheduleActivity. It then calls updateColumnOverlays, so headers and overlays are
	 * always rebuilt together.
	 */
	void updateTopLabels() {
		ViewGroup topLabelPlaceHolder = (FrameLayout) ((ScheduleActivity) context).findViewById(R.id.topLabelBase);
		topLabelPlaceHolder.removeAllViews();

		for (int i = 0; i < getStylistList().size(); i++) {
			LogUtil.logDebugFormat("GridView", "placing topLabel %d ", getCellWidth());
			TextView label = new TextView(context);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(getCellWidth(),
																					FrameLayout.LayoutParams.MATCH_PARENT);
			layoutParams.leftMargin = getLeftMargin() + getCellWidth() * i;
			label.setTextSize(getResources().getInteger(R.integer.schedule_top_label_max_font_size));
			label.setTextColor(Color.rgb(51, 51, 51));
			label.setGravity(Gravity.CENTER | Gravity.BOTTOM);
			label.setLayoutParams(layoutParams);
			label.setLines(1);
			String text;

			if (isOneDayMode()) {
				text = getStylistList().get(i).getName();
			} else {
				text = FormatUtil.formatWeekdayShort(getDateList().get(i));
			}

			// show pet icon and number of pets if grid is for pet stylist (id -11)
			if (Integer.valueOf(-11).equals(getStylistList().get(i).getId())) {
				int numofBookings = BookingMgr.countBookingsWithPets(getDateList().get(i));
				// The pet row is the header text, a newline, one icon glyph, a space and the
				// number of pet bookings on that column's date. The two spans cover only the glyph
				// at index text.length()+1, giving it the icon typeface and orange colour.
				SpannableStringBuilder text2 = new SpannableStringBuilder(text + '\n' + '\uF236' + ' ' + numofBookings);
				text2.setSpan(new FormatUtil.IconTypefaceSpan(), text.length()+1, text.length()+2,
																		Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				text2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.orange_a700)), 
																+ text.length() + 1, text.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				label.setLineSpacing(0f, 0.8f);
				label.setLines(2);
				label.setText(text2);
				label.setPadding((int) (2 * BaseApplication.density), 0, (int) (2 * BaseApplication.density), (int) (1 * BaseApplication.density));
			} else {
				label.setText(text);
				label.setPadding((int) (2 * BaseApplication.density), 0, (int) (2 * BaseApplication.density), (int) (3 * BaseApplication.density));
			}

			LogUtil.logDebugFormat("GridView", "topLabel %d %s %d %d", i, label.getText(), label.getLeft(), label.getTop());
			// The fit width is the cell width less the 2 dp left and right padding set above.
			int width = cellWidth - (int) (2 * BaseApplication.density) * 2;
			FormatUtil.shrinkTextToFit(label, width);
			topLabelPlaceHolder.addView(label);
		}
		updateColumnOverlays();
	}

	/**
	 * Moves the now-line to the current minute within the grid, or hides it when the current time
	 * is outside today's grid range or the grid has not been drawn yet.
	 */
	void updateCurrentTimeLine() {
		Calendar now = Calendar.getInstance();
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int mins = now.get(Calendar.MINUTE);
		
		// For example, at 10:20 with a grid starting at 9.0, this is 620 - 540 = 80 minutes.
		float minuteFromOpen = hour * 60 + mins - getStartHour() * 60;
		if (lastOffset == minuteFromOpen)
			return;

		// Open and close are built on today's date from startHour and hours, such as 9.5 becoming
		// 09:30. Seconds come from the current time, so the range is compared only to the current
		// minute.
		Calendar openTime = Calendar.getInstance();
		openTime.set(Calendar.HOUR_OF_DAY, (int) startHour);
		openTime.set(Calendar.MINUTE, (int) ((startHour % 1) * 60));
		Calendar closeTime = Calendar.getInstance();
		closeTime.set(Calendar.HOUR_OF_DAY, (int) (startHour + hours));
		closeTime.set(Calendar.MINUTE, (int) (((startHour + hours) % 1) * 60));
		
		if (SystemTimeUtil.isAfterWithMillis(now.getTime(), closeTime.getTime()) 
											|| SystemTimeUtil.isAfterWithMillis(openTime.getTime(), now.getTime())
											|| gridRect.top == 0 && gridRect.bottom == 0) {
			currentTimeLayout.setVisibility(INVISIBLE);
			return;
		} 
		
		currentTimeLayout.setVisibility(VISIBLE);

		// Pixels per minute come from the drawn grid height, so the line agrees with the cells
		// even when a cell height was rounded.
		float pixcelPerMinutes = (float) (gridRect.bottom - gridRect.top) / ((float) getHours() * 60f);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) currentTimeLayout.getLayoutParams();
		// Half of the line layout's height is subtracted so that its centre sits on the current
		// minute.
		layoutParams.topMargin = (int) (topMargin + minuteFromOpen * pixcelPerMinutes - context.getResources().getDimensionPixelSize(R.dimen.grid_current_time_height) / 2);
		LogUtil.logDebugFormat("GridView",  "minuteFromOpen %f pixcelPerMinutes %f topMargin %d currentTimeLayout.height %d",
		                                    minuteFromOpen, pixcelPerMinutes, layoutParams.topMargin, layoutParams.height);

		// Only the minutes are shown, because the label sits in the left margin where the hour
		// labels are.
		SimpleDateFormat sdf = new SimpleDateFormat(":mm");
		currentTimeLabel.setText(sdf.format(now.getTime()));
		// Within five minutes of the hour the label is faded, because it lies close to an hour
		// label there.
		if (mins > 5 && mins < 55) {
			currentTimeLabel.setAlpha(0.8f);
		} else {
			currentTimeLabel.setAlpha(0.3f);
		}

		lastOffset = minuteFromOpen;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		gridRect.left = getLeftMargin();
		gridRect.top = getTopMargin();
		gridRect.right = getLeftMargin() + getScheduleCount() * getCellWidth();

		gridRect.bottom = getTopMargin() + (int) ((float)getHours() * cellsPerHour * cellHeight);
		
		LogUtil.logDebugFormat("GridView", "fill back %d %d %d %d", getLeftMargin(), gridRect.top, gridRect.right, gridRect.bottom);
		LogUtil.logDebugFormat("GridView", "fill back : hours %f cellH %d topMergin %d",
									getHours(), cellHeight, getTopMargin());

		fillPaint.setColor(getResources().getColor(R.color.schedule_grid_background));
		fillPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(gridRect, fillPaint);

		// vertical lines based on column count (ex 7 stylist)
		int leftPosition = getLeftMargin();
		// scheduleCount + 1 lines are drawn, because each column needs a left and a right edge.
		for (int i = 0; i <= getScheduleCount(); i++) {
			canvas.drawLine(leftPosition, getTopMargin(), leftPosition, getTopMargin() + cellHeight * cellsPerHour * getHours(), getLine());
			leftPosition += getCellWidth();
		}

		// horizontal lines for every time slot, solid on the hour
		int topPosition = getTopMargin();
		// One line per slot: solid on full hours and dashed otherwise. With 5-minute slots, only
		// lines on a 10-minute mark are drawn, but topPosition still advances for every slot.
		for (float i = startHour * 60; i < (startHour + hours) * 60; i += slotMinutes) {
			linePath.reset();
			Paint linePaint = ((i % 60) == 0) ? line : dash;
			linePath.moveTo(getLeftMargin(), topPosition);
			linePath.lineTo(getLeftMargin() + getCellWidth() * getScheduleCount(), topPosition);
			// with 5 min slots only every 10 min is drawn
			if (slotMinutes != 5 || (i % 10) == 0)
			  canvas.drawPath(linePath, linePaint);
			topPosition += cellHeight;
		}
		
		// just draw line
		linePath.reset();
		linePath.moveTo(getLeftMargin(), topPosition);
		linePath.lineTo(getLeftMargin() + getCellWidth() * getScheduleCount(), topPosition);
		canvas.drawPath(linePath, line);
		
		FrameLayout.LayoutParams currentTimelayoutParams = (FrameLayout.LayoutParams) currentTimeLayout.getLayoutParams();
		// Keeps the now-line from extending past the right edge of the last column.
		currentTimelayoutParams.rightMargin = getWidth() - gridRect.right;
		
		ViewGroup.LayoutParams currentTimeLabelLayoutParams = currentTimeLabelLayout.getLayoutParams();
		// Makes the minute label exactly as wide as the time-label column on the left.
		currentTimeLabelLayoutParams.width = getLeftMargin();
		
		LogUtil.logDebugFormat("GridView", "currentTimeLayout width %d height %d leftMargin %d",
								currentTimeLayout.getWidth(), currentTimeLayout.getHeight(), getLeftMargin());
	}

	/**
	 * Uses the current hours, so setScheduleData must run first. The view height is the grid plus
	 * 30 dp. The hour labels are rebuilt because their positions depend on the cell height.
	 */
	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
		int gridHeight = (int) (cellHeight * getHours() * cellsPerHour) + (int) (BaseApplication.density * 30);		
		this.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, gridHeight));
		LogUtil.logDebugFormat("GridView", "setting cell height %d gridHeight %d", cellHeight, gridHeight);
		setTimeLabels();
	}

	/**
	 * Splits part of BaseApplication.screenWidth, less the left margin, equally between columns:
	 * 95% on a tablet (after removing the schedule_control weight share and 40 dp) and 90%
	 * otherwise. For example, (1000 - 70) * 0.9 / 7 gives 119 px per column.
	 */
	public void setScheduleCount(int scheduleCount) {
		this.scheduleCount = scheduleCount;
		if (BaseApplication.tablet) {
			float flexSize = ((LinearLayout.LayoutParams) ((ScheduleActivity) context).findViewById(R.id.schedule_control).getLayoutParams()).weight;
			setCellWidth((int) (((BaseApplication.screenWidth * (1 - flexSize)) - 40 * BaseApplication.density - getLeftMargin()) * 0.95 / scheduleCount));
		} else {
			setCellWidth((int) ((BaseApplication.screenWidth - getLeftMargin()) * 0.9 / scheduleCount));
		}
		LogUtil.logDebugFormat("GridView", "setScheduleCount %d grid width %d cellWidth %d",
									scheduleCount, getWidth(), getCellWidth());		
	}
	
	public boolean isOneDayMode() {
		return oneDayMode;
	}

	public int getCellHeight() {
		return cellHeight;
	}

	public int getCellWidth() {
		return cellWidth;
	}

	public Paint getDash() {
		return dash;
	}

	public List<Date> getDateList() {
		return dateList;
	}

	public float getHours() {
		return hours;
	}

	public int getLeftMargin() {
		return leftMargin;
	}

	public Paint getLine() {
		return line;
	}

	public int getScheduleCount() {
		return scheduleCount;
	}

	public float getStartHour() {
		return startHour;
	}
	
	public List<WeeklySchedule> getStylistList() {
		return stylists;
	}

	public int getTopMargin() {
		return topMargin;
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	public void setDash(Paint dash) {
		this.dash = dash;
	}
	
	/**
	 * Only stores the value; nothing here triggers a new layout or redraw.
	 */
	public void setHours(float hours) {
		this.hours = hours;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public void setLine(Paint line) {
		this.line = line;
	}

	public void setOneDayMode(boolean oneDay) {
		this.oneDayMode = oneDay;
	}

	/**
	 * Only stores the value; the labels, overlays and now-line use it the next time they are
	 * rebuilt.
	 */
	public void setStartHour(float firstHour) {
		this.startHour = firstHour;
	}
	
	public void setTopMargin(int topMargin) {
		this.topMargin = topMargin;
	}
	
	/**
	 * A plain TextView used for the shaded overlay blocks, so that the day-off and closed blocks
	 * can show a centred caption.
	 */
	class DayOverlayView extends TextView {
		
		public DayOverlayView(Context context) {
			super(context);
		}
		
	}

}
