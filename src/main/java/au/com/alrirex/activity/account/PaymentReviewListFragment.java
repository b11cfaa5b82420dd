/*
 * Shows the review screen's checkouts as a sortable, filterable list with an action dialog per row
 * and a CSV export. refreshView takes the payment list held by PaymentReviewActivity, keeps the
 * checkouts whose first or second payment type code matches the spinner's code (all of them when
 * no code is selected), and builds a new PaymentListAdapter over it. Header taps call sortBy on
 * that adapter. Row taps open a dialog whose edit or refund button starts CheckOutActivity with
 * request code 25, and a result for that code forces the activity to refresh every page. exportCsv
 * writes the filtered list to a CSV file in the cache directory and shares it.
 */
package au.com.alrirex.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.util.widget.PaymentTypeSpinner;

import app.db.mgr.PaymentRepository;
import app.ui.AlertDialogBuilder;
import app.ui.WidgetUtil;
import app.ui2.BaseFragment;
import app.util.DateFormatter;
import app.util.LogUtil;
import app.util.FileUtil;
import app.util.FormatUtil;
import app.util.PackageUtil;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class PaymentReviewListFragment extends BaseFragment 
{
	/**
	 * Recreated on every refreshView, so all sort directions start at ascending again after each
	 * refresh.
	 */
	PaymentListAdapter adapter;
	ListView listView;
	PaymentTypeSpinner paymentTypeSpinner;
	/**
	 * Rows shown by the adapter and exported; when no type filter is set this is the activity's
	 * own list, so sorting reorders that list as well.
	 */
	List<Checkout> payments;
	/**
	 * Action dialog of the last tapped row, kept so a returning result can cancel it.
	 */
	AlertDialog dialog;
	
	/**
	 * Only TextViews become sortable; the underline marks a header as tappable, and the click
	 * handler maps the view id to a SortColumn.
	 */
	private void makeHeaderSortable(View v){
		if(!(v instanceof TextView)) return;
		
		final TextView header = (TextView)v;
		header.setPaintFlags(header.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		header.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Taps before the first refreshView have no adapter and do nothing.
				if(adapter == null) return;
				if(v.getId() == R.id.header_date ){
					adapter.sortBy(PaymentListAdapter.SortColumn.DATE);
				} else if(v.getId() == R.id.header_payment_type){
					adapter.sortBy(PaymentListAdapter.SortColumn.PaymentType);
				} else if(v.getId() == R.id.header_total){
					adapter.sortBy(PaymentListAdapter.SortColumn.Total);
				} else if(v.getId() == R.id.list_header_voucher){
					adapter.sortBy(PaymentListAdapter.SortColumn.Voucher);
				} else if(v.getId() == R.id.list_header_name){
					adapter.sortBy(PaymentListAdapter.SortColumn.Name);
				}
			}
		});
	}
	/**
	 * A null or empty filtered list shows a message instead of starting the export.
	 */
	public void dataExport(View view) {
		if(payments == null || payments.size() == 0){
			showMessageRes(R.string.msg_no_data_to_export);
		} else {
	       	exportCsv();
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		LogUtil.logDebug("PaymentReviewListFragment", "onActivityCreated");
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.logDebugFormat("PaymentReviewListFragment", "onActivityResult req_code : %d", requestCode);
		// Both the edit and refund buttons start CheckOutActivity with request code 25; any result
		// code for it closes a still-showing action dialog and refreshes every page.
		if(requestCode == 25){
			if(this.dialog != null && this.dialog.isShowing()){
				this.dialog.cancel();
			}
			((PaymentReviewActivity) getActivity()).refreshPagesForced(TermDataActivity.RefreshTarget.ALL, true);
		}	       
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView = inflater.inflate(R.layout.payment_review_list, container, false);
		paymentTypeSpinner = (PaymentTypeSpinner)rootView.findViewById(R.id.payment_type_spinner);
		// The first entry is selected before the listener is attached; later selections go through
		// onItemSelected, which rebuilds the list with refreshView.
		paymentTypeSpinner.setSelection(0, false);
		paymentTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener(){
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				LogUtil.logDebug("PaymentReviewListFragment", "onItemSelected");
				refreshView();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }});
		
		listView = (ListView)rootView.findViewById(R.id.PaymentListView);
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The checkout is reloaded by id from PaymentRepository, not taken from the row,
				// and sent to CheckOutActivity as the "payment" extra.
				final Checkout selectedPayment = PaymentRepository.findById(payments.get(arg2).getId());
				final Intent intent = new Intent(getActivity(), CheckOutActivity.class);
				intent.putExtra("payment", selectedPayment);

				AlertDialog.Builder builder = new AlertDialogBuilder(getActivity());
				LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
				View actionView = layoutInflater.inflate(R.layout.payment_record_select_action, null);																				
				// The dialog is created before its buttons are wired, because their handlers
				// dismiss it through this field.
				dialog = builder.create();								 
				View button_edit = (Button)actionView.findViewById(R.id.button_edit);
				button_edit.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						startActivityForResult(intent, 25);
					}});				
				View button_refund = (Button)actionView.findViewById(R.id.button_refund);
				button_refund.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Refund reuses the same intent, adding a payment.action.refund flag set
						// to true.
						intent.putExtra("payment.action.refund", true);
						startActivityForResult(intent, 25);
					}});		
				
				// Edit is disabled for a refunded checkout; refund is disabled when any voucher
				// was redeemed or a second payment method is present.
				if(selectedPayment.getRefundDateTime() != null){
					button_edit.setEnabled(false);
				}
				if(selectedPayment.getSumVoucherRedeem() > 0 || selectedPayment.getPaymentMethod2() != null){
					button_refund.setEnabled(false);
				}
						
				dialog.setView(actionView);
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) { }});
				dialog.setTitle(R.string.payment);
				dialog.show();
			}});
		// Hides the name header under the same PackageUtil check the adapter uses to hide the name
		// cell.
		if(PackageUtil.isTapPosOrTrial()) rootView.findViewById(R.id.list_header_name).setVisibility(View.GONE);
		
		((TermDataActivity)getActivity()).refreshPages(TermDataActivity.RefreshTarget.DETAIL);
		
		// set sortable
		makeHeaderSortable(rootView.findViewById(R.id.header_date));
		makeHeaderSortable(rootView.findViewById(R.id.header_payment_type));
		makeHeaderSortable(rootView.findViewById(R.id.header_total));
		makeHeaderSortable(rootView.findViewById(R.id.list_header_voucher));
		makeHeaderSortable(rootView.findViewById(R.id.list_header_name));
		
		return rootView;
	}
	@Override
	public void refreshView()
	{
		LogUtil.logDebug("PaymentReviewListFragment", "showPaymentList : start");
		// A null code from the spinner means no type filter.
		String paymentTypeCodeFromSpinner = paymentTypeSpinner.getSelectedPaymentTypeCode();
		List<Checkout> allPayments = ((PaymentReviewActivity)getActivity()).payments;
		// While the activity has no payment list yet nothing changes, and any earlier adapter
		// stays in place.
		if(allPayments == null){
			LogUtil.logDebug("PaymentReviewListFragment", "payment list null");
			return;
		} 
		
		payments = new ArrayList<Checkout>();
		if(paymentTypeCodeFromSpinner != null){
			for(Checkout p : allPayments){
				// A checkout matches when either its first or its second payment type code equals
				// the selected code, so a split payment appears under both types.
				if(paymentTypeCodeFromSpinner.equals(p.getPaymentTypeCode()) ||
						paymentTypeCodeFromSpinner.equals(p.getPaymentTypeCode2())){
					payments.add(p);
				}
			}
		} else
			payments = allPayments;
		
		adapter = new PaymentListAdapter(getActivity(), payments); 
		// set selected id after successfully edit payment
		int selectedId = ((PaymentReviewActivity)getActivity()).selectedId;
		LogUtil.logDebugFormat("PaymentReviewListFragment", "defaultSelectedId #2 : %d", selectedId);
		// The activity's selectedId is used once: it is copied to the adapter for highlighting and
		// reset to 0, so later refreshes no longer highlight that row.
		if(selectedId != 0){
			adapter.setSelectedId(selectedId);
			((PaymentReviewActivity)getActivity()).selectedId = 0;
		}
		listView.setAdapter(adapter);		
		LogUtil.logDebug("PaymentReviewListFragment", "showPaymentList : end");
	}
	void exportCsv() 
	{
        Date startDate = ((PaymentReviewActivity) getActivity()).getStartDate();
        Date endDate = ((PaymentReviewActivity) getActivity()).getEndDate();
		
		List<String[]> csv = new ArrayList<>();
		// The header has five columns; each row also carries the memo as a sixth field.
		String[] header = {getString(R.string.date), getString(R.string.payment_type), getString(R.string.sale), getString(R.string.voucher), getString(R.string.name) };
		csv.add(header);

	    // Dates use a fixed pattern with the US locale, so the output does not depend on the
	    // device language.
	    DateFormatter dateFormat = new DateFormatter("yyyy-MM-dd HH:mm", Locale.US);	    
		for(Checkout c : payments ){
			String[] line = new String[6];
			line[0] = dateFormat.format(c.getPaymentDateTime());
			if(c.getPaymentMethod() != null)
				line[1] = c.getPaymentMethod().getName();
			else
				line[1] = getString(R.string.not_available);
			// Sale is gross sales less vouchers less the second payment; gross 100, vouchers 10
			// and second payment 30 give 60.
			line[2] = Double.toString(c.calcGrossSales() - c.getSumVoucherRedeem() - c.getSalesForPayment2());
			line[3] = Double.toString(c.getSumVoucherRedeem());
			line[4] = c.getCustomerName() == null ? "" : c.getCustomerName();
			line[5] = c.getMemo();
			
			csv.add(line);
			// payment 2
			if(c.getSalesForPayment2() > 0){
				// A positive second payment gets its own row with the same date, name and memo,
				// the second method's name, its own amount (30 in the example above) and a voucher
				// value of 0.
				line = new String[6];
				line[0] = dateFormat.format(c.getPaymentDateTime());
				line[1] = c.getPaymentMethod2().getName();
				line[2] = Double.toString(c.getSalesForPayment2());
				line[3] = Double.toString(0);
				line[4] = c.getCustomerName() == null ? "" : c.getCustomerName();
				line[5] = c.getMemo();
				
				csv.add(line);
			}
		}
		
		StringBuffer filename = new StringBuffer("payment_");
	    DateFormatter fileDateFormat = new DateFormatter("yyyyMMdd", Locale.US);
	    LogUtil.logDebugFormat("PaymentReviewListFragment", "start date null ? %b %b", startDate == null, endDate == null);
	    // The name becomes payment_<start>_to_<end>.csv with yyyyMMdd dates taken from
	    // PaymentReviewActivity, and _<type name> is inserted before .csv when the spinner is not
	    // on its first entry.
	    filename.append(fileDateFormat.format(startDate)).append("_to_").append(fileDateFormat.format(endDate));
		if(paymentTypeSpinner.getSelectedItemPosition() != 0){
			filename.append("_").append(paymentTypeSpinner.getSelectedItem().getName());
		}
		filename.append(".csv");

		// The name passes through FormatUtil.sanitizeFileName before it names a file in the cache
		// directory; an existing file with that name is deleted first so createNewFile can make a
		// new one.
		String filenameSanitised = FormatUtil.sanitizeFileName(filename.toString());
		File file = new File(FileUtil.getCacheDir(), filenameSanitised);
		LogUtil.logDebugFormat("PaymentReviewListFragment", "data export dir exists : %s %b", file.getPath(), FileUtil.getCacheDir().exists());
		if(file.exists())
			file.delete();
		try {
			// The CSV is written only when createNewFile returns true; writeAll with false quotes
			// only the fields that need it, and the finally block closes the writer even if
			// writing throws.
			if(file.createNewFile()){
				CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(file)));
				try {
					csvWriter.writeAll(csv, false);
				} finally {
					csvWriter.close();
				}
			}
		} catch (IOException ioe)
		{
			// On an I/O error the user sees the message and no share is attempted.
			ioe.printStackTrace();
			showMessage(getString(R.string.msg_error_retry_later, ioe.getMessage()));
			return;
		}
		// Reached whether or not a write took place, and hands the file to WidgetUtil.shareFile.
		WidgetUtil.shareFile(getActivity(), file);
	}	
}
