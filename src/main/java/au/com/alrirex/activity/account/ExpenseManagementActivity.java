/*
 * Expense screen built on TermDataActivity. setupContent applies the default date range, replaces
 * it when both "start" and "end" Date extras are given, wires the add button and creates the
 * summary and list pages. loadData stores the period's expenses in the expenses field. When the
 * screen is opened with fromGoods or fromCommission, it immediately relaunches the same intent,
 * with all its extras, at ExpenseEditActivity.
 */
package au.com.alrirex.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.db.entity.Expense;

import app.db.mgr.ExpenseMgr;

import app.util.LogUtil;
import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;

import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class ExpenseManagementActivity extends TermDataActivity {

	@Override
	protected void setupContent() {
		LogUtil.logDebug(logTag, "processOnCreate");
		setTitle(R.string.expense);
		setContentView(R.layout.expense_main);

		// The preset is applied first so that the extras below can overwrite it; both dates must
		// be present for either to be used.
		applyDefaultPreset();

		// if(start/endDate != null) override
		if (getIntent().getSerializableExtra("start") != null && getIntent().getSerializableExtra("end") != null) {
			startInput.setText(FormatUtil.formatDateOnly((Date) getIntent().getSerializableExtra("start")));
			endInput.setText(FormatUtil.formatDateOnly((Date) getIntent().getSerializableExtra("end")));
		}

		// add button
		Button btn = (Button) findViewById(R.id.exp_add);
		FontAwesomeDrawable.addIcon(btn, "fa-plus");
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ExpenseManagementActivity.this, ExpenseEditActivity.class);
				// Request code 1 must match the case in onActivityResult, which reloads the pages
				// after a successful add.
				startActivityForResult(intent, 1);
			}
		});

		// layouts for table
		ExpenseSummaryFragment scummary = new ExpenseSummaryFragment();
		ExpenseListFragment detail = new ExpenseListFragment();
		setupPages(scummary, detail, R.id.expense_summary, R.id.expense_list, getString(R.string.summary), getString(R.string.list));

		Intent intent = getIntent();
		boolean fromGoods = intent.getBooleanExtra("fromGoods", false);
		boolean fromCommission = intent.getBooleanExtra("fromCommission", false);

		if (fromGoods || fromCommission) {
			LogUtil.logDebug(logTag, "from goods : " + intent.getStringExtra("goodsInfo"));
			// Reusing the incoming intent carries the goods or commission extras over to the edit
			// screen.
			intent.setClass(this, ExpenseEditActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.logDebugFormat(logTag, "onActivityResult %d %d", requestCode, resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) { // add data updated
				((ExpenseListFragment) detailFragment).setupCategoryFilter();
				refreshPagesForced(RefreshTarget.ALL, true);
			}
			break;
		default:
		}
	}

	List<Expense> expenses;

	/**
	 * Delegates to the list page; the cast requires detailFragment to be an ExpenseListFragment.
	 */
	public void dataExport(View v) {
		((ExpenseListFragment) detailFragment).dataExport(v);
	}

	@Override
	protected void loadData(Date start, Date end) {
		expenses = ExpenseMgr.getByPeriod(start, end);
	}

}
