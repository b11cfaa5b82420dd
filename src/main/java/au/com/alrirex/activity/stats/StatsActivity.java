/*
 * Shows booking counts, service sales or goods sales as a bar chart, a daily list, or an hour or
 * weekday distribution, and exports the list as a CSV file. statsMode, set by the toggle group,
 * picks which StatsQueries family every handler calls, and each handler reads the spinners and
 * date fields at the moment it runs. After a mode change the toggle listener clicks the
 * total-graph button, and on tablets the data button too, so the visible views refresh. salesList
 * is shared between populateSalesList and dataExport, so an export writes whatever the list last
 * loaded. On phones the controls sit in a sliding menu that each button toggles.
 */
package au.com.alrirex.activity.stats;

import app.adapter.SalesListAdapter;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.DailySales;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.util.widget.StylistSpinner;

import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.StatsQueries;

import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import app.util.DateFormatter;
import app.util.FormatUtil;
import app.util.FileUtil;
import app.util.GraphUtil;
import app.util.GraphUtil.ChartMode;
import app.util.GraphUtil.ItemKind;
import app.util.LogUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;

import app.ui.DatePickerUtil;
import app.ui.WidgetUtil;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class StatsActivity extends BaseActivity {

	/**
	 * Selects the query family, the value label, the CSV header and the export file name; every
	 * branch on it below covers all three values.
	 */
	private enum StatsMode {
		customerNum, serviceSales, goodsSales
	};

	Spinner yearSpinner;
	Spinner graphRangeSpinner;
	LinearLayout dataLayout;
	ListView serviceSaleListView;
    MaterialButtonToggleGroup statsModeToggle;

    TextView spinnerLabel;
	/**
	 * Rows last bound to the list view; stays null until populateSalesList first runs, which
	 * dataExport checks before writing.
	 */
	List<DailySales> salesList;
	BarChart chart;
	StylistSpinner stylistSpinner;
	Spinner goodsSpinner;

	/**
	 * Starts in customer mode, but setupContent switches it to goodsSales when isTapPosOrTrial()
	 * is true.
	 */
	StatsMode statsMode = StatsMode.customerNum;

	/**
	 * Loads daily rows for the current mode, year and stylist or goods, stores them in salesList
	 * and binds a fresh adapter so the list shows exactly that result.
	 */
	private void populateSalesList() {
		// populate list view from database data
		WeeklySchedule stylist = stylistSpinner.getSelectedItem();
		Integer selectedYear;
		boolean kennelSelected = false;

		// get selected year
		if (yearSpinner.getSelectedItemPosition() == 0) {
			selectedYear = null;
		} else {
			// Position p maps to the current year minus (p - 1), matching the labels built in
			// setupContent: position 1 is this year and position 3 is two years back; position 0
			// ("ALL") gives null, meaning no year filter.
			GregorianCalendar cal = new GregorianCalendar();
			selectedYear = cal.get(Calendar.YEAR) - (yearSpinner.getSelectedItemPosition() - 1);
		}

		// get sales list
		if(statsMode == StatsMode.customerNum){
			LogUtil.logDebug(logTag, "populating customer num data,,, ");
			// The no-show entry (addNoShow) is the last spinner item, and never position 0, so a
			// one-item list cannot read the "All" slot as no-show.
			if( stylistSpinner.getSelectedItemPosition() != 0 && stylistSpinner.getSelectedItemPosition() == stylistSpinner.getCount() -1){
				kennelSelected = true;
			}
			// The flag from the last-position check goes to the count query; a stylist row at any
			// other position is passed as the stylist.
			salesList = StatsQueries.dailyBookingCounts(selectedYear, stylist, kennelSelected);
		} else if (statsMode == StatsMode.serviceSales){
			salesList = StatsQueries.dailyServiceSales(selectedYear, stylist);
		} else if (statsMode == StatsMode.goodsSales){
			// Position 0 is the "All" Goods built in setupContent with only a name set, not a
			// record loaded by GoodsMasterMgr.
			Goods goods = (Goods)(goodsSpinner.getSelectedItem());
			Integer goodsId = goods.getId();
			LogUtil.logDebug(logTag, "populating goods data,,, ");
			salesList = StatsQueries.dailyGoodsSales(goodsId, selectedYear);
		}
		LogUtil.logDebug(logTag, "salesList size " + salesList.size());
		// A new adapter is made on every call, so nothing from the previous mode or filter remains
		// in the list.
		SalesListAdapter salesAdapter = new SalesListAdapter(StatsActivity.this, salesList);
		serviceSaleListView.setAdapter(salesAdapter);
		LogUtil.logDebug(logTag, "draw finish;");
	}

	// prepare graph data and draw it
	private void drawChart() {
		// Kept as the daily default because the daily branches of both stylist switches assign
		// only dataMap and rely on this value.
		ChartMode chartMode = ChartMode.MODE_DAILY_TOTAL;
		ItemKind itemKind = ItemKind.service;
		Map<Long, Float[]> dataMap = null;
		
		if(statsMode == StatsMode.goodsSales){
			Goods goods = (Goods) goodsSpinner.getSelectedItem();
			Integer goodsId = goods.getId();
			LogUtil.logDebug(logTag, "Goods ID : " + goodsId);
			itemKind = ItemKind.goods;
			
			switch (graphRangeSpinner.getSelectedItemPosition()) {
				case 1:
					dataMap = StatsQueries.weeklyGoodsSeries(goodsId);
					chartMode = ChartMode.MODE_WEEKLY_TOTAL;
					break;
				case 2:
					dataMap = StatsQueries.monthlyGoodsSeries(goodsId);
					chartMode = ChartMode.MODE_MONTHLY_TOTAL;
					break;
				case 3:
					dataMap = StatsQueries.yearlyGoodsSeries(goodsId);
					chartMode = ChartMode.MODE_YEARLY_TOTAL;
					break;
				case 0:
				default:
					dataMap = StatsQueries.dailyGoodsSeries(goodsId);
					chartMode = ChartMode.MODE_DAILY_TOTAL;
			}
		} else {		
			// Stays null when the stylist spinner returns no item, and is then passed as null to
			// the query.
			Integer stylistId = null;
			WeeklySchedule stylist = stylistSpinner.getSelectedItem();
			if (stylist != null) {
				stylistId = stylist.getId();
			}
			
			boolean isKennel = false;
	
			// Same rule as populateSalesList: the last position, when it is not 0, is the entry
			// appended by addNoShow and is passed as the isKennel flag.
			if (stylistSpinner.getSelectedItemPosition() != 0
	 				&& stylistSpinner.getSelectedItemPosition() == stylistSpinner.getCount() - 1)
				isKennel = true;

			// Customer mode charts booking counts; the other non-goods mode, service sales, charts
			// sales series and passes no flag.
			if (statsMode == StatsMode.customerNum) {
				itemKind = ItemKind.service;
				switch (graphRangeSpinner.getSelectedItemPosition()) {
				case 1:
					dataMap = StatsQueries.weeklyStylistBookings(stylistId, isKennel);
					chartMode = ChartMode.MODE_WEEKLY_TOTAL;
					break;
				case 2:
					dataMap = StatsQueries.monthlyStylistBookings(stylistId, isKennel);
					chartMode = ChartMode.MODE_MONTHLY_TOTAL;
					break;
				case 3:
					dataMap = StatsQueries.yearlyStylistBookings(stylistId, isKennel);
					chartMode = ChartMode.MODE_YEARLY_TOTAL;
					break;
				case 0:
				default:
					dataMap = StatsQueries.dailyStylistBookings(stylistId, isKennel);
				}
			} else {
				itemKind = ItemKind.service;
				switch (graphRangeSpinner.getSelectedItemPosition()) {
				case 1:
					dataMap = StatsQueries.weeklyStylistSeries(stylistId);
					chartMode = ChartMode.MODE_WEEKLY_TOTAL;
					break;
				case 2:
					dataMap = StatsQueries.monthlyStylistSeries(stylistId);
					chartMode = ChartMode.MODE_MONTHLY_TOTAL;
					break;
				case 3:
					dataMap = StatsQueries.yearlyStylistSeries(stylistId);
					chartMode = ChartMode.MODE_YEARLY_TOTAL;
					break;
				case 0:
				default:
					dataMap = StatsQueries.dailyStylistSeries(stylistId);
				}
			}
		}
		// dataMap is always assigned by one of the branches above, since every switch has a
		// default case.
		GraphUtil.populateBarChart(dataMap, chartMode, itemKind, chart);
	}

	// set up layout
	@Override
	@SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
	protected void setupContent() {
		setTitle(R.string.statistics);
		setContentView(R.layout.stats);

		// Holds the list view; on phones it is hidden at start and swapped with the chart by the
		// buttons.
		dataLayout = findViewById(R.id.DataLayout);

		// create sliding menu
		if (!BaseApplication.tablet) {
			slidingMenu = new SlidingMenu(this);
			slidingMenu.setMode(SlidingMenu.LEFT);
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
			slidingMenu.setShadowDrawable(R.drawable.shadow);
			// The menu takes 85% of the screen width, e.g. 918 px on a 1080 px wide screen.
			slidingMenu.setBehindWidth((int) (BaseApplication.screenWidth * 0.85));
			slidingMenu.setFadeDegree(0.35f);
			slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
			slidingMenu.setMenu(R.layout.stats_menu);
			slidingMenu.setSelectorEnabled(true);
			// Padding is given in dp and scaled by density, e.g. density 2 gives 30, 30, 60 and 0
			// px.
			slidingMenu.getMenu().setPadding((int) (15 * BaseApplication.density), (int) (15 * BaseApplication.density), (int) (30 * BaseApplication.density), 0);
			dataLayout.setVisibility(View.INVISIBLE);
			// Hides the data list and opens the menu, so a phone user starts on the controls.
			slidingMenu.toggle();
		}

		// widget setup
		chart = findViewById(R.id.chart_view);
		Button totalGraphButton = findViewById(R.id.button_show_total_graph);
		Button dataButton = findViewById(R.id.button_show_data);

		Button timeDistributionButton = findViewById(R.id.time_distribution);
		Button dayWeekDistributionButton = findViewById(R.id.day_week_distribution);

		TextView label = findViewById(R.id.label_sales_visits);
		spinnerLabel = findViewById(R.id.spinner_label);

        statsModeToggle = findViewById(R.id.stats_mode_segment);
        statsModeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
			@Override
			public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
				// Ignores the unchecked event for the button being left, so each switch runs only
				// once, for the newly checked button.
				if (!isChecked) return;
				if(checkedId == R.id.button_stats_mode_customer_number){

					statsMode = StatsMode.customerNum;
					stylistSpinner.setVisibility(View.VISIBLE);
					// Customer mode needs the trailing no-show entry for the last-position checks;
					// service sales mode calls removeTrailingBlank instead.
					stylistSpinner.addNoShow();
					spinnerLabel.setText(getString(R.string.stylist));
					goodsSpinner.setVisibility(View.GONE);
					// Tablets show list and chart together, so the list is reloaded before the
					// chart; on phones only the chart is redrawn and shown.
					if(BaseApplication.tablet){
						dataButton.performClick();
					}
					totalGraphButton.performClick();
					label.setText(R.string.visit_count);

				} else if(checkedId == R.id.button_stats_mode_service_sales){

					statsMode = StatsMode.serviceSales;
					stylistSpinner.setVisibility(View.VISIBLE);
					goodsSpinner.setVisibility(View.GONE);
					stylistSpinner.removeTrailingBlank();
					spinnerLabel.setText(getString(R.string.stylist));
					if(BaseApplication.tablet){
						dataButton.performClick();
					}
					totalGraphButton.performClick();
					label.setText(R.string.sale);
				} else {
					// Every checked id other than the two stylist buttons falls to goods mode.
					statsMode = StatsMode.goodsSales;
					stylistSpinner.setVisibility(View.GONE);
					goodsSpinner.setVisibility(View.VISIBLE);
					spinnerLabel.setText(getString(R.string.goods));
					if(BaseApplication.tablet){
						dataButton.performClick();
					}
					totalGraphButton.performClick();
					label.setText(R.string.sale);
				}
			}
		});

		// create data display
		serviceSaleListView = findViewById(R.id.ServiceSaleListView);

		// spinner
		stylistSpinner =  findViewById(R.id.stylist_spinner);
		// Adds the "All" option that sits at position 0, which dataExport skips when building the
		// file name.
		stylistSpinner.addAllStylistOption();

		// year spinner
		yearSpinner = findViewById(R.id.year_spinner);
		// 21 entries: "ALL" at 0, then this year and the 19 years before it, newest first.
		String[] yearSpinnerArray = new String[21];
		GregorianCalendar cal = new GregorianCalendar();

		int nowYear = cal.get(Calendar.YEAR);
		yearSpinnerArray[0] = "ALL";

		for (int i = 1; i < 21; i++)
			yearSpinnerArray[i] = Integer.toString(nowYear - (i - 1));

		ArrayAdapter<String> yearSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_textview, yearSpinnerArray);
		yearSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		yearSpinner.setAdapter(yearSpinnerAdapter);
		
		// goods spinner
		goodsSpinner = findViewById(R.id.goods_spinner);

		List<Goods> goodsList = GoodsMasterMgr.findAll();

		Goods allGoodsItem = new Goods();

		allGoodsItem.setName(getString(R.string.all));

		// The name-only "All" item goes first, so position 0 means no particular goods, matching
		// the checks in dataExport.
		goodsList.add(0, allGoodsItem);

		ArrayAdapter<Goods> goodsSpinnerAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item, goodsList);

		goodsSpinner.setAdapter(goodsSpinnerAdapter);

		if(PackageUtil.isTapPosOrTrial()){
			// In TapPos or trial builds only goods sales are offered; INVISIBLE keeps the toggle's
			// space in the tablet layout, while GONE collapses it on phones.
			statsModeToggle.setVisibility(BaseApplication.tablet ? View.INVISIBLE : View.GONE);
			statsMode = StatsMode.goodsSales;
			stylistSpinner.setVisibility(View.GONE);
			goodsSpinner.setVisibility(View.VISIBLE);
			spinnerLabel.setText(getString(R.string.goods));
			label.setText(R.string.sale);
		} else {
			// Stylist-based modes hide the goods spinner until goods mode is chosen.
			goodsSpinner.setVisibility(View.GONE);
			// prepare resources
			if (AppPreferences.isUseKennel())
				stylistSpinner.refreshWithKennel();
			// Added after the optional kennel refresh, so the no-show entry ends up as the last
			// spinner item the position checks expect.
			stylistSpinner.addNoShow();
			spinnerLabel.setText(getString(R.string.stylist));
		}

		EditText timeDistFrom = findViewById(R.id.time_dist_from);
		EditText timeDistTo = findViewById(R.id.time_dist_to);
		EditText dayWeekDistFrom = findViewById(R.id.day_week_dist_from);
		EditText dayWeekDistTo = findViewById(R.id.day_week_dist_to);

		// setup listener
		DatePickerUtil.setupDatePickerWithListener(timeDistFrom, timeDistributionButton::performClick);
		DatePickerUtil.setupDatePickerWithListener(timeDistTo, () -> timeDistributionButton.performClick());
		DatePickerUtil.setupDatePickerWithListener(dayWeekDistFrom, dayWeekDistributionButton::performClick);
		DatePickerUtil.setupDatePickerWithListener(dayWeekDistTo, () -> dayWeekDistributionButton.performClick());

		// set date
		cal.setTime(new Date());
		timeDistTo.setText(FormatUtil.formatDateOnly(cal.getTime()));
		dayWeekDistTo.setText(FormatUtil.formatDateOnly(cal.getTime()));

		cal.add(Calendar.YEAR, -1);
		timeDistFrom.setText(FormatUtil.formatDateOnly(cal.getTime()));
		dayWeekDistFrom.setText(FormatUtil.formatDateOnly(cal.getTime()));

		// make spinner for graph range selection
		String[] chartTypeList = { getResources().getString(R.string.daily), getResources().getString(R.string.weekly),
		        getResources().getString(R.string.monthly), getResources().getString(R.string.yearly) };
		graphRangeSpinner = findViewById(R.id.graph_range_spinner);
		
		ArrayAdapter<String> chartTypeSpinnerAdapter = new ArrayAdapter<>(this, R.layout.spinner_textview,
		        chartTypeList);
		chartTypeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		graphRangeSpinner.setAdapter(chartTypeSpinnerAdapter);
		// Changing the range redraws through totalGraphButton, which also toggles the menu on
		// phones.
		graphRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				totalGraphButton.performClick();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// add listener
		totalGraphButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				drawChart();
				if (!BaseApplication.tablet) {
					chart.setVisibility(View.VISIBLE);
					dataLayout.setVisibility(View.GONE);
					slidingMenu.toggle();
				}
			}
		});
		// Reloads salesList into the list view; on phones it then shows the list in place of the
		// chart.
		dataButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				populateSalesList();
				if (!BaseApplication.tablet) {
					chart.setVisibility(View.GONE);
					dataLayout.setVisibility(View.VISIBLE);
					slidingMenu.toggle();
				}
			}
		});
		// Charts values by hour of day between the two time-distribution dates, using the same
		// mode and spinner rules as drawChart.
		timeDistributionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Integer stylistId = null;
				Map<Long, Float[]> dataMap = null;
				ItemKind itemKind = ItemKind.service;
				if(statsMode == StatsMode.customerNum){	
					WeeklySchedule stylist = stylistSpinner.getSelectedItem();
					if (stylist != null) {
						stylistId = stylist.getId();
	
					}
					boolean isKennel = false;	
					if (stylistSpinner.getSelectedItemPosition() != 0
							&& stylistSpinner.getSelectedItemPosition() == stylistSpinner.getCount() -1)
						isKennel = true;	
					// The date fields are parsed from text at click time, so any edit in the
					// pickers applies to the next draw.
					dataMap = StatsQueries.hourBookingCounts(stylistId, isKennel,
							FormatUtil.parseDate(timeDistFrom.getText().toString()), FormatUtil.parseDate(timeDistTo.getText()
											.toString()));
				} else if(statsMode == StatsMode.serviceSales){
					WeeklySchedule stylist = stylistSpinner.getSelectedItem();
					if (stylist != null) {
						stylistId = stylist.getId();
					}
					dataMap = StatsQueries.hourServiceSales(stylistId,
							FormatUtil.parseDate(timeDistFrom.getText().toString()), 
							FormatUtil.parseDate(timeDistTo.getText().toString()));
				} else if(statsMode == StatsMode.goodsSales){
					Goods goods = (Goods) goodsSpinner.getSelectedItem();
					if (goods != null) {
						// In goods mode the stylistId variable carries the goods id.
						stylistId = goods.getId();
	
					}				
					dataMap = StatsQueries.hourGoodsSales(stylistId,
							FormatUtil.parseDate(timeDistFrom.getText().toString()), 
							FormatUtil.parseDate(timeDistTo.getText().toString()));
					itemKind = ItemKind.goods;
				}	
				
					
				// The chart mode is fixed to the time distribution whatever the graph range
				// spinner shows.
				GraphUtil.populateBarChart(dataMap, ChartMode.MODE_TIME_DIST, itemKind, chart);

				if (!BaseApplication.tablet) {
					chart.setVisibility(View.VISIBLE);
					dataLayout.setVisibility(View.GONE);
					slidingMenu.toggle();
				}
			}
		});
		// Same flow as the hour distribution, but over the day-of-week fields and using the
		// weekday queries.
		dayWeekDistributionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Integer stylistId = null;
				Map<Long, Float[]> dataMap = null;
				ItemKind itemKind = ItemKind.service;
				
				if(statsMode == StatsMode.customerNum){
					WeeklySchedule stylist = stylistSpinner.getSelectedItem();
					if (stylist != null) {
						stylistId = stylist.getId();
		
					}			
					boolean isKennel = false;
					if (stylistSpinner.getSelectedItemPosition() != 0
							&& stylistSpinner.getSelectedItemPosition() == stylistSpinner.getCount() -1)
						isKennel = true;
						
					dataMap = StatsQueries.weekdayBookingCounts(stylistId, isKennel,
							FormatUtil.parseDate(dayWeekDistFrom.getText().toString()), 
							FormatUtil.parseDate(dayWeekDistTo.getText().toString()));
				} else if(statsMode == StatsMode.serviceSales){
					WeeklySchedule stylist = stylistSpinner.getSelectedItem();
					if (stylist != null) {
						stylistId = stylist.getId();
					}				
					dataMap = StatsQueries.weekdayServiceSales(stylistId,
							FormatUtil.parseDate(dayWeekDistFrom.getText().toString()), 
							FormatUtil.parseDate(dayWeekDistTo.getText().toString()));
				} else if(statsMode == StatsMode.goodsSales){
					Goods goods = (Goods) goodsSpinner.getSelectedItem();
					if (goods != null) {
						stylistId = goods.getId();
		
					}				
					dataMap = StatsQueries.weekdayGoodsSales(stylistId,
							FormatUtil.parseDate(dayWeekDistFrom.getText().toString()), 
							FormatUtil.parseDate(dayWeekDistTo.getText().toString()));
					itemKind = ItemKind.goods;
				}
						
				// Fixed to the day-of-week distribution mode, independent of the graph range
				// spinner.
				GraphUtil.populateBarChart(dataMap, ChartMode.MODE_DAY_OF_WEEK_DIST, itemKind, chart);

				if (!BaseApplication.tablet) {
					chart.setVisibility(View.VISIBLE);
					dataLayout.setVisibility(View.GONE);
					slidingMenu.toggle();
				}
			}
		});

		// Tablets fill the list at start, since the list is visible beside the chart there.
		if (BaseApplication.tablet)
			dataButton.performClick();

		// Called directly rather than through the button, so the phone menu opened above stays
		// open.
		drawChart();
	}

	/**
	 * Takes a View, the signature Android uses for click handlers named in a layout; writes
	 * salesList, not the chart data.
	 */
	public void dataExport(View view) {
		if (salesList == null || salesList.size() == 0) {
			showErrorRes(R.string.msg_no_data_to_export);
			return;
		}

		// headers
		List<String[]> saleData = new ArrayList<>();
		// The second column is headed visit count in customer mode and sale in both sales modes.
		saleData.add(new String[] {
				getString(R.string.date),
				getString(statsMode == StatsMode.customerNum ? R.string.visit_count : R.string.sale),
				getString(R.string.weekly),
				getString(R.string.monthly),
				getString(R.string.yearly)
		});
		// A fixed pattern and the US locale keep the date column the same whatever the device
		// language.
		DateFormatter formatter = new DateFormatter("yyyy-MM-dd", Locale.US);
		
		for (DailySales dailySales : salesList) {

			// Missing totals become empty cells rather than the text "null".
			saleData.add(new String[] { formatter.format(dailySales.getSaleDate()),
					dailySales.getSales() == null ? "" : dailySales.getSales().toString(),
					dailySales.getWeekTotal() == null ? "" : dailySales.getWeekTotal().toString(),
					dailySales.getMonthTotal() == null ? "" : dailySales.getMonthTotal().toString(),
					dailySales.getYearTotal() == null ? "" : dailySales.getYearTotal().toString() });
		}

		// create file
		StringBuilder fileName = new StringBuilder("stats_");
		if(statsMode == StatsMode.customerNum)
			fileName.append("customer_visit");
		else if (statsMode == StatsMode.serviceSales) 
			fileName.append("service_sales");
		else if (statsMode == StatsMode.goodsSales) 
			fileName.append("goods_sales");
		
		// add stylist or goods name
		if (statsMode == StatsMode.goodsSales) {
			// Goods appear by their toString value; the "All" entries at position 0 add nothing,
			// e.g. service sales with stylist S and year Y give "stats_service_sales_S_Y.csv".
			if (goodsSpinner.getSelectedItemPosition() != 0) {
				fileName.append("_").append(goodsSpinner.getSelectedItem());
			}
		} else if (stylistSpinner.getSelectedItemPosition() != 0) {
			fileName.append("_").append(stylistSpinner.getSelectedItem().getName());
		}
		
		// add selected year
		if (yearSpinner.getSelectedItemPosition() != 0) {
			fileName.append("_").append(yearSpinner.getSelectedItem());
		}
		fileName.append(".csv");

		// The assembled name, which can hold stylist or goods names, goes through sanitizeFileName
		// before it names a file in the cache directory.
		String safeName = FormatUtil.sanitizeFileName(fileName.toString());
		File file = new File(FileUtil.getCacheDir(), safeName);

		// delete if exists
		if (file.exists()) {
			file.delete();
		}

		// write data
		try {
			if (file.createNewFile()) {
				CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file)));
				try {
					// With false, opencsv quotes a field only where its content needs it, not
					// every field.
					csvWriter.writeAll(saleData, false);
				} finally {
					// Closing in finally closes the underlying file stream even when writing
					// throws.
					csvWriter.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure the error is shown and the method returns without sharing.
			showError(getString(R.string.msg_error_retry_later, e.getMessage()));
			return;
		}

		WidgetUtil.shareFile(this, file);
	}
}
