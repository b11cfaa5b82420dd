/*
 * Builds a twelve-month profit report ending at a month the user picks, shown as a grid of
 * monthly, quarterly, half-year and full-year totals plus a combined bar and line chart, or
 * exported as a CSV. setupContent builds the fixed header cells and the chart styling, then starts
 * a ReportTask. The task reads the ending month from the text field on the UI thread and sums
 * sales and expenses per month in the background. On completion it either adds the value cells and
 * chart data or writes and shares the CSV. The ending-month text field is shared state: the task
 * reads it when it starts, and the chart's axis labels re-read it each time they are drawn.
 */
package au.com.alrirex.activity.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.print.PrintHelper;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Checkout;

import app.db.mgr.ExpenseMgr;
import app.db.mgr.PaymentRepository;

import app.ui.DatePickerUtil;
import app.ui.WidgetUtil;

import app.util.DateFormatter;
import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.FileUtil;
import app.util.ImageUtil;
import app.util.AppPreferences;

import com.opencsv.CSVWriter;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class AnnualReportActivity extends BaseActivity implements DatePickerUtil.OnDatePickedListener {
	EditText endingMonthInput;
	GridLayout gridLayout;
	CombinedChart chart;
	ProgressDialog reportProgressDialog;
	/**
	 * Widths are given in dp and scaled by screen density; value and month-label cells use
	 * cellWidth, while the header label cells use labelWidth.
	 */
	int cellWidth = (int)(100 * BaseApplication.density);
	int labelWidth = (int)(70 * BaseApplication.density);
	boolean dataLoaded = false;

	/**
	 * addCell uses the type to pick colours, font weight, alignment and width; a null type means a
	 * plain value cell.
	 */
	enum CellType {
		CellTypeProfit,
		CellTypeTopLabel,
		CellTypeLeftLabel,
	}

	@Override
	protected void setupContent() {
		setTitle(R.string.yearly_report);
		setContentView(R.layout.annual_report);

		reportProgressDialog = new ProgressDialog(this);
		reportProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		reportProgressDialog.setCancelable(false);

		endingMonthInput = (EditText)findViewById(R.id.ending_month);
		gridLayout = (GridLayout)findViewById(R.id.yearGridLayout);
		// Each cell has its own background and a margin of 2 dp on every side, so this grid colour
		// shows through the gaps and acts as the table border.
		gridLayout.setBackgroundColor(this.getResources().getColor(R.color.year_report_border));

		// A stored value of 0 means no ending month has been saved yet, so the current date is
		// used; otherwise the stored value holds the millis that doInBackground saved for the
		// first day of the last ending month.
		Date date = (AppPreferences.getLastFinancialYearEndingMonth() == 0) ? (new Date()) : (new Date(AppPreferences.getLastFinancialYearEndingMonth()));
		endingMonthInput.setText(FormatUtil.formatLocalizedYearMonth(date));

		DatePickerUtil.setupDatePickerWithOptions(endingMonthInput, this, false, true);
		// label cell
		for (int i = 0; i < 4; i++) {
			// The groups start at columns 1, 7, 13 and 19. Each is six columns wide, and its first
			// column (0, 6, 12 or 18) holds the period labels that fillTable adds.
			int baseCol = 1 + 6 * i;

			// "Sale" spans two columns in row 0, sitting over its Net and Tax cells in row 1;
			// "Expense" does the same two columns further right.
			addCell(baseCol, 2, 0, 1, getString(R.string.sale), CellType.CellTypeLeftLabel);
			addTypedCell(baseCol, 1, 1, getString(R.string.net), CellType.CellTypeLeftLabel);
			addTypedCell(baseCol + 1, 1, 1, getString(R.string.tax), CellType.CellTypeLeftLabel);
			addCell(baseCol + 2, 2, 0, 1, getString(R.string.expense), CellType.CellTypeLeftLabel);
			addTypedCell(baseCol + 2, 1, 1, getString(R.string.net), CellType.CellTypeLeftLabel);
			addTypedCell(baseCol + 3, 1, 1, getString(R.string.tax), CellType.CellTypeLeftLabel);
			// The profit header spans rows 0 and 1 because it has no Net/Tax split.
			addTypedCell(baseCol + 4, 0, 2, getString(R.string.profit), CellType.CellTypeLeftLabel);
		}
		chart = (CombinedChart)findViewById(R.id.main_chart_view);
		chart.getDescription().setEnabled(false);
		chart.setScaleEnabled(false);
		chart.setTouchEnabled(false);
		chart.setDrawOrder(new CombinedChart.DrawOrder[] { CombinedChart.DrawOrder.BAR, CombinedChart.DrawOrder.LINE });
		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		// Entries sit at x = 1 to 12, so the range from 0.5 to 12.5 leaves half a slot on each
		// side of the first and last bar.
		xAxis.setAxisMinimum(0.5f);
		xAxis.setAxisMaximum(12.5f);
		xAxis.setGranularity(1f);
		xAxis.setGranularityEnabled(true);
		xAxis.setLabelCount(12);
		xAxis.setDrawGridLines(true);
		// Each label is the ending month plus v months, which has the same month name as report
		// month v. For example, with March as the ending month, x = 1 gives April, the same name
		// as the first month in the report.
		xAxis.setValueFormatter(new ValueFormatter() {
			final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.getDefault());
			public String getFormattedValue(float v) {
				Calendar c = Calendar.getInstance();
				c.setTime(FormatUtil.parseYearMonth(endingMonthInput.getText().toString()));
				c.add(Calendar.MONTH, (int)v);
				return monthFormat.format(c.getTime());
			}
		});
		chart.getAxisRight().setDrawLabels(false);
		chart.getAxisRight().setDrawGridLines(false);
		chart.setDrawBorders(true);
		// legend
		Legend l = chart.getLegend();
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		l.setTextSize(12);

		chart.setExtraTopOffset(5f);

		//-- Linear Layout param - left margin
		LinearLayout.LayoutParams param =
				(LinearLayout.LayoutParams)chart.getLayoutParams();
		if (param != null) {
			param.leftMargin =
					(int)((labelWidth * 2) - 30 * BaseApplication.density); //2 columns
		}
		//-- padding
		chart.setPadding((labelWidth * 2), 0, 0, 0); //2 columns
		chart.setBackgroundColor(Color.TRANSPARENT);
		chart.setGridBackgroundColor(getResources().getColor(R.color.webview_background));
		chart.setDrawGridBackground(true);
		View refreshButton = findViewById(R.id.button_refresh);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startReportTask();
			}
		});

		// Loads the report for the initial ending month as soon as the screen is built.
		startReportTask();
	}

	@Override
	public void onDatePicked() {
		LogUtil.logDebug("YearlyReportActivity", "date set");
		startReportTask();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);

		// show print item only when printing is supported
		if (PrintHelper.systemSupportsPrint()) {
			MenuItem printItem = menu.findItem(R.id.menu_print);
			printItem.setVisible(true);
		}

		return result;
	}

	@Override
	protected void onDestroy() {
		// Dismisses the dialog before the activity goes away, so a task still running does not
		// leave the dialog attached to a window that no longer exists.
		if ((reportProgressDialog != null) && (reportProgressDialog.isShowing())) {
			reportProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_print) {
			PrintHelper ph = new PrintHelper(this);
			ph.setOrientation(1);
			ph.setColorMode(2);
			ph.setScaleMode(1);
			Bitmap gridImage = ImageUtil.captureView(findViewById(R.id.yearGridLayout));

			// The print bitmap adds a 50 px margin on the left and right and 300 px of extra
			// height. The title's baseline is drawn at y = 50, and the grid image starts at y =
			// 150 so that it sits below the title.
			int offset = 50;
			Bitmap printImage = Bitmap.createBitmap(gridImage.getWidth() + (offset * 2), gridImage.getHeight() + (offset * 6), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(printImage);
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			paint.setTextSize(40);

			// draw title
			canvas.drawText(String.format("%s : %s", getString(R.string.yearly_report), endingMonthInput.getText()), offset, offset, paint);
			// draw table
			canvas.drawBitmap(gridImage, offset, offset * 3, paint);
			// The job name ends with the ending month exactly as it appears in the text field.
			ph.printBitmap("Annual_Report_" + endingMonthInput.getText(), printImage);
		} else {
			return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Each call makes a new task. The field keeps only the latest one, and an earlier task that is
	 * still running is not cancelled.
	 */
	private void startReportTask() {
		reportTask = new ReportTask(this);
		reportTask.execute();
	}

	private void addValueCell(int col, int row, int rowSpan, String value) {
		addTypedCell(col, row, rowSpan, value, null);
	}

	private void addTypedCell(int col, int row, int rowSpan, String value, CellType labelType) {
		addCell(col, 1, row, rowSpan, value, labelType);
	}

	/**
	 * Builds one TextView cell and adds it to the grid. The column and row span go into GridLayout
	 * specs, and the cell width is set explicitly from the cell type and row span.
	 */
	private void addCell(int col, int colSpan, int row, int rowSpan, String value, CellType cellType) {
		TextView cell;
		cell = new TextView(this);
		int width = (cellType == CellType.CellTypeLeftLabel) ? labelWidth : cellWidth;

		// apply common layout params
		int m2 = (int)(2 * BaseApplication.density);
		GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
		lp.rightMargin = m2;
		lp.topMargin = m2;
		lp.bottomMargin = m2;
		lp.leftMargin = m2;

		// assign background/text color
		if ((cellType == CellType.CellTypeTopLabel) || (cellType == CellType.CellTypeLeftLabel)) {
			cell.setBackgroundColor(getResources().getColor(R.color.year_report_title));
			cell.setTextColor(getResources().getColor(R.color.year_report_title_text));
			cell.setGravity(Gravity.CENTER);
			cell.setTypeface(null, Typeface.BOLD);
			// Label cells are tagged with one of two strings, depending on whether they are top or
			// left labels.
			cell.setTag((cellType == CellType.CellTypeTopLabel) ? getString(R.string.listHeader) : getString(R.string.fieldTitle));
		}
		else {
			cell.setBackgroundColor(getResources().getColor(R.color.year_report_background));
			cell.setGravity(Gravity.RIGHT);
			if (cellType == CellType.CellTypeProfit) {
				cell.setTypeface(null, Typeface.BOLD);
				cell.setTextColor(getResources().getColor(R.color.year_report_bold_text));
			} else {
				cell.setTextColor(getResources().getColor(R.color.year_report_cell_text));
			}
		}

		// apply sizes/width
		if (rowSpan > 1) {
			lp.rowSpec = GridLayout.spec(row, rowSpan);
			lp.width = (width * rowSpan) + ((rowSpan - 1) * (m2 * 2));
			if ((cellType != CellType.CellTypeTopLabel) && (cellType != CellType.CellTypeLeftLabel)) {
				cell.setPadding(0, 0, (int)((lp.width - width) / 2), 0);
			}
		}
		else {
			lp.rowSpec = GridLayout.spec(row);
			lp.width = width * rowSpan;
			if ((cellType != CellType.CellTypeTopLabel) && (cellType != CellType.CellTypeLeftLabel)) {
				// A single-row value cell gets a right padding of a tenth of its width, so its
				// right-aligned number does not touch the border.
				cell.setPadding(0, 0, (int)(width / 10), 0);
			}
		}
		// A header that spans columns is stretched to fill all the columns it covers.
		if (colSpan > 1) {
			lp.columnSpec = GridLayout.spec(col, colSpan, GridLayout.FILL);
		}
		else {
			lp.columnSpec = GridLayout.spec(col);
		}
		cell.setLayoutParams(lp);
		cell.setText(value);

		// add cell to grid
		gridLayout.addView(cell);
	}

	/**
	 * Places a single cell, spanning one row and one column, with the given type.
	 */
	private void addLabelCell(int col, int row, String value, CellType cellType) {
		addCell(col, 1, row, 1, value, cellType);
	}

	private ReportTask reportTask;

	/**
	 * Works out the report on a background thread and then updates the activity. With exportCsv
	 * false it fills the grid and chart; with true it writes and shares a CSV instead. The
	 * per-month arrays are indexed 0 to 11, with index 0 the earliest month and 11 the ending
	 * month.
	 */
	private class ReportTask extends AsyncTask<Void, Void, Void> {
		Context context;
		ProgressDialog dialogs;
		Date startDate, endDate;
		boolean exportCsv;
		double[] saleNet = new double[12];
		double[] saleTax = new double[12];
		double[] expenseNet = new double[12];
		double[] expenseTax = new double[12];
		double[] profit = new double[12];
		long[] monthMillis = new long[12];
		final int animationDuration = 1000;

		ReportTask(Context context) {
			this(context, false);
		}

		ReportTask(Context context, boolean exportCsv) {
			super();
			this.context = context;
			this.exportCsv = exportCsv;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The ending month is read on the UI thread here, before doInBackground runs, because
			// the background thread must not touch the EditText.
			endDate = FormatUtil.parseYearMonth(endingMonthInput.getText().toString());

			// The task reuses the activity's single progress dialog, so onDestroy can dismiss it
			// as well.
			dialogs = reportProgressDialog;
			dialogs.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialogs.setCancelable(false);

			if (!isFinishing()) dialogs.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			LogUtil.logDebug("YearlyReportActivity", "report calc start");

			Calendar c = Calendar.getInstance();
			c.setTime(endDate);
			// Moving to day 1 makes the saved month and every monthly range start on the first of
			// the month.
			c.set(Calendar.DAY_OF_MONTH, 1);
			AppPreferences.setLastFinancialYearEndingMonth(c.getTimeInMillis());
			// startDate is the first of the month twelve months before the ending month. Each pass
			// of the loop adds a month before reading, so the months covered run from ending month
			// − 11 up to the ending month. For example, an ending month of March gives April
			// through March.
			c.add(Calendar.MONTH, -12);
			startDate = c.getTime();
			LogUtil.logDebugFormat("YearlyReportActivity", "start : %s",  FormatUtil.formatDateOnly(startDate));
			c.setTime(startDate);

			Checkout checkout;
			for (int i = 0; i < 12; i++) {
				c.add(Calendar.MONTH, 1);
				Date start = c.getTime();
				Calendar _c = Calendar.getInstance();
				_c.setTime(start);
				// The end date is the same month as start but on its last day: 28 to 31, found
				// from the calendar's actual maximum for that month.
				_c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
				Date end = _c.getTime();
				LogUtil.logDebugFormat("YearlyReportActivity", "details >> start : %s  end : %s",  FormatUtil.formatDateOnly(start), FormatUtil.formatDateOnly(end));
				// get sum of sale
				checkout = PaymentRepository.getSalesSummary(start, end);
				saleTax[i] = checkout.getTaxTotal();
				// Net sales are gross sales less tax and voucher redemptions. For example, gross
				// 1000, tax 100 and vouchers 50 give a net of 850.
				saleNet[i] = checkout.calcGrossSales() - checkout.getTaxTotal() - checkout.getSumVoucherRedeem();
				// get sum of expense
				expenseTax[i] = ExpenseMgr.sumTax(start, end);
				expenseNet[i] = ExpenseMgr.sumNet(start, end);
				// Profit counts tax on both sides. Continuing the example, with expense net 300
				// and tax 30, profit is 850 + 100 − 330 = 620.
				profit[i] = saleNet[i] + saleTax[i] - (expenseNet[i] + expenseTax[i]);
				monthMillis[i] = start.getTime();
			}

			LogUtil.logDebug("YearlyReportActivity", "report calc end");
			return null;
		}

		/**
		 * Writes 20 rows: a header, twelve month rows labelled yyyy-MM, four quarter rows (1Q to
		 * 4Q), two half-year rows (1H, 2H) and a total. The file is written to the cache directory
		 * and then shared.
		 */
		void writeCsv() {
			List<String[]> data = new ArrayList<>();
			data.add(new String[]{getString(R.string.date),
					String.format("%s - %s", getString(R.string.sale), getString(R.string.net)),
					String.format("%s - %s", getString(R.string.sale), getString(R.string.tax)),
					String.format("%s - %s", getString(R.string.expense), getString(R.string.net)),
					String.format("%s - %s", getString(R.string.expense), getString(R.string.tax)),
					getString(R.string.profit)});

			DateFormatter format = new DateFormatter("yyyy-MM", Locale.US);
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);

			for (int i = 0; i < 12; i++) {
				c.add(Calendar.MONTH, 1);
				data.add(new String[]{
						format.format(c.getTime()),
						Double.toString(saleNet[i]),
						Double.toString(saleTax[i]),
						Double.toString(expenseNet[i]),
						Double.toString(expenseTax[i]),
						Double.toString(profit[i])
				});
			}

			// Quarter i adds up indices 3i to 3i + 2. Quarter 1Q is the first three months after
			// startDate, not a calendar quarter.
			for (int i = 0; i < 4; i++) {
				data.add(new String[]{String.format("%dQ", (i + 1)),
					Double.toString(sumRange(saleNet, i * 3, 3)),
					Double.toString(sumRange(saleTax, i * 3, 3)),
					Double.toString(sumRange(expenseNet, i * 3, 3)),
					Double.toString(sumRange(expenseTax, i * 3, 3)),
					Double.toString(sumRange(profit, i * 3, 3)),
				});
			}
			for (int i = 0; i < 2; i++) {
				data.add(new String[]{String.format("%dH", (i + 1)),
						Double.toString(sumRange(saleNet, i * 6, 6)),
						Double.toString(sumRange(saleTax, i * 6, 6)),
						Double.toString(sumRange(expenseNet, i * 6, 6)),
						Double.toString(sumRange(expenseTax, i * 6, 6)),
						Double.toString(sumRange(profit, i * 6, 6)),
				});
			}

			data.add(new String[]{getString(R.string.total),
					Double.toString(sumRange(saleNet, 0, 12)),
					Double.toString(sumRange(saleTax, 0, 12)),
					Double.toString(sumRange(expenseNet, 0, 12)),
					Double.toString(sumRange(expenseTax, 0, 12)),
					Double.toString(sumRange(profit, 0, 12)),
			});

			// After the month loop, c holds the ending month, so the file is named after it, for
			// example annual_report_yyyy-MM.csv.
			StringBuffer fileName = new StringBuffer("annual_report_")
					.append(format.format(c.getTime())).append(".csv");
			File file = new File(FileUtil.getCacheDir(), FormatUtil.sanitizeFileName(fileName.toString()));

			// write to file
			if(file.exists()) file.delete();
			try {
				if (file.createNewFile()) {
					CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file)));
					try {
						// Passing false to opencsv's writeAll means fields are quoted only where
						// CSV requires it, not all of them.
						csvWriter.writeAll(data, false);
					} finally {
						csvWriter.close();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				// On a write failure the user sees an error and the share step is skipped.
				showError(getString(R.string.msg_error_retry_later, e.getMessage()));
				return;
			}

			// share
			WidgetUtil.shareFile(AnnualReportActivity.this, file);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// The activity can be destroyed while the background work is running; returning here
			// avoids touching its views or dialog afterwards.
			if (AnnualReportActivity.this.isDestroyed()) {
				LogUtil.logDebug("YearlyReportActivity", "activity already destroyed");
				return;
			}

			if (!exportCsv) {
				fillTable();
				fillChart();
			} else {
				writeCsv();
			}

			// The dialog is dismissed on both paths, after the grid and chart are updated or after
			// the CSV is shared.
			if (!isFinishing()) dialogs.dismiss();

		}

		/**
		 * Adds the data cells below the two header rows. Month i goes in row i + 2. Quarter,
		 * half-year and total cells span 3, 6 and 12 rows starting at row 2, so each one lines up
		 * beside the months it sums.
		 */
		void fillTable() {
			Calendar c = Calendar.getInstance();
			c.setTime(startDate);

			for (int i = 0; i < 12; i++) {
				c.add(Calendar.MONTH, 1);
				addLabelCell(0, i + 2, FormatUtil.formatLocalizedYearMonth(c.getTime()), CellType.CellTypeTopLabel);
				addValueCell(1, i + 2, 1, FormatUtil.formatNumberPlain(saleNet[i]));
				addValueCell(2, i + 2, 1, FormatUtil.formatNumberPlain(saleTax[i]));
				addValueCell(3, i + 2, 1, FormatUtil.formatNumberPlain(expenseNet[i]));
				addValueCell(4, i + 2, 1, FormatUtil.formatNumberPlain(expenseTax[i]));
				addTypedCell(5, i + 2, 1, FormatUtil.formatNumberPlain(profit[i]), CellType.CellTypeProfit);
			}

			// add Q sum
			for (int i = 0; i < 4; i++) {
				// Quarter i starts at row 3i + 2, so Q1 covers rows 2 to 4 and Q4 covers rows 11
				// to 13.
				addTypedCell(6, (i * 3) + 2, 3, String.format("Q%d", i+1), CellType.CellTypeTopLabel);
				addValueCell(7, (i * 3) + 2, 3, FormatUtil.formatNumberPlain(sumRange(saleNet, (i * 3), 3)));
				addValueCell(8, (i * 3) + 2, 3, FormatUtil.formatNumberPlain(sumRange(saleTax, (i * 3), 3)));
				addValueCell(9, (i * 3) + 2, 3, FormatUtil.formatNumberPlain(sumRange(expenseNet, (i * 3), 3)));
				addValueCell(10, (i * 3) + 2, 3, FormatUtil.formatNumberPlain(sumRange(expenseTax, (i * 3), 3)));
				addTypedCell(11, (i * 3) + 2, 3, FormatUtil.formatNumberPlain(sumRange(profit, (i * 3), 3)), CellType.CellTypeProfit);
			}

			// add H sum
			for (int i = 0; i < 2; i++) {
				addTypedCell(12, (i * 6) + 2, 6, String.format("H%d", i + 1), CellType.CellTypeTopLabel);
				addValueCell(13, (i * 6) + 2, 6, FormatUtil.formatNumberPlain(sumRange(saleNet, (i * 6), 6)));
				addValueCell(14, (i * 6) + 2, 6, FormatUtil.formatNumberPlain(sumRange(saleTax, (i * 6), 6)));
				addValueCell(15, (i * 6) + 2, 6, FormatUtil.formatNumberPlain(sumRange(expenseNet, (i * 6), 6)));
				addValueCell(16, (i * 6) + 2, 6, FormatUtil.formatNumberPlain(sumRange(expenseTax, (i * 6), 6)));
				addTypedCell(17, (i * 6) + 2, 6, FormatUtil.formatNumberPlain(sumRange(profit, (i * 6), 6)), CellType.CellTypeProfit);
			}

			// add total
			addTypedCell(18, 2, 12, "FY" + (new SimpleDateFormat("yyyy")).format(endDate), CellType.CellTypeTopLabel);
			addValueCell(19, 2, 12, FormatUtil.formatNumberPlain(sumRange(saleNet, 0, 12)));
			addValueCell(20, 2, 12, FormatUtil.formatNumberPlain(sumRange(saleTax, 0, 12)));
			addValueCell(21, 2, 12, FormatUtil.formatNumberPlain(sumRange(expenseNet, 0, 12)));
			addValueCell(22, 2, 12, FormatUtil.formatNumberPlain(sumRange(expenseTax, 0, 12)));
			addTypedCell(23, 2, 12, FormatUtil.formatNumberPlain(sumRange(profit, 0, 12)), CellType.CellTypeProfit);

			WidgetUtil.applyViewStyling(gridLayout);
		}

		/**
		 * Each month becomes one stacked bar at x = i + 1. Income (sales net plus tax) is the
		 * upper part, and expense is negated so it is drawn below zero. Profit is a curve drawn
		 * over the bars, because the draw order set up earlier puts lines after bars.
		 */
		void fillChart() {
			// graph data
			ArrayList<BarEntry> reportData = new ArrayList<>();
			ArrayList<Entry> profitData = new ArrayList<>();
			for (int i = 0; i < 12; i++) {
				float income = (float) saleNet[i] + (float) saleTax[i];
				float expense = (float) expenseNet[i] + (float)expenseTax[i];

				// For example, income 950 and expense 330 give the stack [950, −330], and the
				// profit point for that month is 620.
				reportData.add(new BarEntry(
						i + 1,
						new float[] {income, expense * -1}));
				profitData.add(new Entry(i + 1, (float) profit[i]));
			}
			BarDataSet reportSet = new BarDataSet(reportData, "");
			reportSet.setColors(getResources().getColor(R.color.orange_a200),  getResources().getColor(R.color.cyan_500));
			reportSet.setStackLabels(new String[]{getString(R.string.sale), getString(R.string.expense)});
			reportSet.setValueFormatter(new ValueFormatter() {
				@Override
				public String getBarStackedLabel(float v, BarEntry entry) {
					// A stack value label is shown only when both income and expense for that
					// month are non-zero.
					if ((entry.getYVals()[0]) == 0 || (entry.getYVals()[1] == 0)) {
						return "";
					}
					return FormatUtil.formatNumber((double) v, false);
				}
			});
			BarData barData = new BarData(reportSet);

			LineDataSet profitSet = new LineDataSet(profitData, getString(R.string.profit));
			profitSet.setColor(getResources().getColor(R.color.pink_a700));
			profitSet.setLineWidth(2.5f);
			profitSet.setCircleColor(getResources().getColor(R.color.pink_a700));
			profitSet.setCircleRadius(5f);
			profitSet.setFillColor(getResources().getColor(R.color.pink_a700));
			profitSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
			profitSet.setDrawValues(true);
			profitSet.setValueTextSize(10f);
			profitSet.setValueTextColor(getResources().getColor(R.color.pink_a700));
			profitSet.setAxisDependency(YAxis.AxisDependency.LEFT);
			LineData lineData = new LineData(profitSet);


			CombinedData data = new CombinedData();
			data.setData(barData);
			data.setData(lineData);

			chart.setData(data);
			chart.animateXY(animationDuration, animationDuration);
		}
	}

	/**
	 * Adds up len elements starting at fromIdx. For example, sumRange(profit, 3, 3) adds indices 3
	 * to 5, the second quarter. Callers keep fromIdx + len at 12 or below.
	 */
	private double sumRange(double[] array, int fromIdx, int len) {
		double sum = 0;
		for (int i = fromIdx; i < fromIdx + len; i++) {
			sum += array[i];
		}
		return sum;
	}

	/**
	 * Runs the same calculation with exportCsv set, so the grid and chart are left alone and a CSV
	 * is shared instead. This task is not stored in reportTask.
	 */
	void startExport() {
		new ReportTask(this, true).execute();
	}

	/**
	 * Its public (View) signature is the form that android:onClick handlers need.
	 */
	public void dataExport(View view) {
		startExport();
	}

}
