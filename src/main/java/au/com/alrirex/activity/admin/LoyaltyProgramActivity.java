/*
 * Builds the loyalty program settings screen and keeps each setting in AppPreferences. An on/off
 * switch shows or hides a cover view over the controls. Toggle groups choose how points are earned
 * (per visit or per amount spent) and how they are redeemed (a discount or a free item), and each
 * choice swaps which settings panel is visible. For free items, FreeItemAdapter lists goods from
 * GoodsMasterMgr, and showPointDialog edits a goods item's point value. That dialog opens when a
 * list row is tapped or when GoodsSelectDialogFragment calls back through onItemSelected, and
 * after any change it reloads the adapter. The freeItemAdapter field links these parts, so
 * setupContent must run before any point dialog opens.
 */
package au.com.alrirex.activity.admin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.admin.masterdata.GoodsMasterActivity;
import au.com.alrirex.activity.checkout.GoodsSelectDialogFragment;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.util.widget.MaterialIconButton;

import app.db.mgr.GoodsMasterMgr;
import app.ui.AlertDialogBuilder;
import app.ui2.MessageTemplate;
import app.util.AppConstants;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.AppPreferences;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;
import net.time4j.CalendarUnit;
import net.time4j.Duration;
import net.time4j.PrettyTime;

import net.time4j.format.TextWidth;

/**
 * Admin screen for the loyalty program. Every control writes its setting to AppPreferences as soon as it
 * changes; there is no save step.
 */
public class LoyaltyProgramActivity extends BaseActivity implements GoodsSelectDialogFragment.OnGoodsSelectedListener {

	/**
	 * Assigned in setupContent. The Set and Delete buttons in showPointDialog call loadItems on
	 * it, so it must exist before the dialog can be shown.
	 */
	FreeItemAdapter freeItemAdapter;

	/**
	 * Feeds the free item ListView with goods that carry a loyalty point value. Each row shows the
	 * goods name and its point value.
	 */
	private static class FreeItemAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;
		List<Goods> items;

		public FreeItemAdapter(Context context) {
			super();
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			loadItems();
		}

		/**
		 * Replaces the whole list with a new query result instead of editing entries in place, so
		 * the rows always match what GoodsMasterMgr returns after an update. notifyDataSetChanged
		 * then redraws the ListView.
		 */
		public void loadItems() {
			items = GoodsMasterMgr.findWithLoyaltyPoints();
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int pos) {
			// A goods item with a null id is reported as id 0, so getItemId never has to unbox
			// null.
			return (((Goods) getItem(pos)).getId()==null)?0:((Goods) getItem(pos)).getId();
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// Inflates a row only when the ListView has no recycled view to reuse; otherwise it
			// rebinds the recycled row's two text views.
			if (view == null) {
				view = inflater.inflate(R.layout.loyalty_free_item_list_record, parent, false);
			}
			Goods item = items.get(pos);
			((TextView) view.findViewById(R.id.item_name)).setText(item.getName());
			((TextView) view.findViewById(R.id.point)).setText(FormatUtil.integerToString(item.getLoyaltyPoint()));
			return view;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}
	}

	/**
	 * Edits one goods item's required points in a dialog that opens with the current value filled
	 * in. Set validates the input and saves it, Delete sets the point to null, and Cancel changes
	 * nothing. Both saving buttons change the passed Goods object in place, save it with
	 * GoodsMasterMgr.update, and then reload freeItemAdapter so the list shows the result.
	 */
	private void showPointDialog(final Goods item) {
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		View view = getLayoutInflater().inflate(R.layout.loyalty_item_point, null);
		builder.setView(view);
		final EditText point = (EditText)view.findViewById(R.id.point);
		point.setText(FormatUtil.integerToString(item.getLoyaltyPoint()));
		((TextView)view.findViewById(R.id.item_name)).setText(item.getName());
		builder.setTitle(R.string.required_point);
		builder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An empty field, or text for which readInteger returns null, leaves the item
				// untouched and shows the "not valid" message for the point field. In that case
				// nothing is saved.
				if (!FormatUtil.isEmptyEditText(point) && FormatUtil.readInteger(point) != null) {
					item.setLoyaltyPoint(FormatUtil.readInteger(point));
					GoodsMasterMgr.update(item);
					freeItemAdapter.loadItems();
				} else {
					showError(String.format(getString(R.string.msg_not_valid_common), getString(R.string.point)));
				}
			}
		});

		builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The point is set to null rather than 0, so the goods item no longer has any
				// loyalty point value.
				item.setLoyaltyPoint(null);
				GoodsMasterMgr.update(item);
				freeItemAdapter.loadItems();
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.show();
	}

	@Override
	protected void setupContent() {
		setTitle(R.string.loyalty_program);
		setContentView(R.layout.loyalty_program);

		SwitchCompat useSwitch = (SwitchCompat)findViewById(R.id.use_loyalty_program_switch);
		useSwitch.setChecked(AppPreferences.isUseLoyaltyProgram());
		// The cover view hides the settings while the program is off. Its visibility is set from
		// the stored flag on entry, and the switch listener updates it afterwards.
		View coverView = findViewById(R.id.cover);
		coverView.setVisibility(AppPreferences.isUseLoyaltyProgram() ? View.GONE : View.VISIBLE);
		useSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
				AppPreferences.setUseLoyaltyProgram(on);
				findViewById(R.id.cover).setVisibility(on ? View.GONE : View.VISIBLE);
			}
		});

		// earn
		MaterialButtonToggleGroup earnTypeToggle = (MaterialButtonToggleGroup)findViewById(R.id.loyalty_earn_type_group);
		// The earn type is stored as OPTION_OFF for "per visit" and OPTION_ON for "amount spent".
		// Any other stored value selects the amount spent button. The two panels are then shown
		// from the button that was actually checked.
		earnTypeToggle.check((AppPreferences.getLoyaltyEarnType() == AppConstants.OPTION_OFF)? R.id.earn_type_visit: R.id.earn_type_amount_spent);
		findViewById(R.id.earn_by_visit_layout)
				.setVisibility(earnTypeToggle.getCheckedButtonId() == R.id.earn_type_visit ? View.VISIBLE : View.GONE);
		findViewById(R.id.earn_by_spent_layout)
				.setVisibility(earnTypeToggle.getCheckedButtonId() == R.id.earn_type_visit ? View.GONE : View.VISIBLE);
		earnTypeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
			@Override
			public void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
				// The toggle group also reports the button that loses its checked state. Acting
				// only when isChecked is true makes each change save and swap panels exactly once.
				if(isChecked) {
					AppPreferences.setLoyaltyEarnType(checkedId==R.id.earn_type_visit ? AppConstants.OPTION_OFF : AppConstants.OPTION_ON);
					findViewById(R.id.earn_by_visit_layout).setVisibility(checkedId==R.id.earn_type_visit ? View.VISIBLE : View.GONE);
					findViewById(R.id.earn_by_spent_layout).setVisibility(checkedId==R.id.earn_type_visit ? View.GONE : View.VISIBLE);
				}
			}
		});

		// Spinner position 0 is "never" and position i (1 to 36) is i months, for example position
		// 12 is 12 months. PrettyTime formats each label in the device locale. The saved
		// preference is the position index itself, so changing the order or length of this list
		// changes what stored values mean.
		List<String> expiryList = new ArrayList<>();
		expiryList.add(getString(R.string.never));
		for (int i = 1; i <= 36; i++) {
			final Duration<CalendarUnit> dur = Duration.of(i, CalendarUnit.MONTHS);
			final String formatted = PrettyTime.of(Locale.getDefault()).print(dur, TextWidth.WIDE);
			expiryList.add(formatted);
		}
		AppCompatSpinner expirySpinner = (AppCompatSpinner)findViewById(R.id.point_expiry_spinner);
		ArrayAdapter<String> expiryAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, expiryList);
		expirySpinner.setAdapter(expiryAdapter);
		expirySpinner.setSelection(AppPreferences.getLoyaltyPointExpiry());
		expirySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
				LogUtil.logDebugFormat(logTag, "selected pos : %d", pos);
				AppPreferences.setLoyaltyPointExpiry(pos);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		// The minimum purchase field is filled from the stored value formatted as a plain number.
		EditText minReq = (EditText)findViewById(R.id.min_purchase_req);
		minReq.setText(FormatUtil.formatNumberPlain(Double.valueOf(AppPreferences.getLoyaltyVisitEarnMinPurchase())));
		minReq.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					Double amount = FormatUtil.parseDouble(s.toString());
					AppPreferences.setLoyaltyVisitEarnMinPurchase(amount == null ? 0 : amount);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		EditText amountToEarn = (EditText)findViewById(R.id.amount_to_earn_1_point);
		amountToEarn.setText(FormatUtil.formatNumberPlain(Double.valueOf(AppPreferences.getLoyaltyEarnSpentReqAmount())));
		amountToEarn.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					Double amount = FormatUtil.parseDouble(s.toString());
					AppPreferences.setLoyaltyEarnSpentReqAmount(amount == null ? 0 : amount.floatValue());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// This switch only saves its state. It does not change what else is visible on the screen.
		SwitchCompat earnWithService = (SwitchCompat)findViewById(R.id.earn_only_when_with_service);
		earnWithService.setChecked(AppPreferences.isLoyaltyEarnOnlyWithService());
		earnWithService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean on) {
				AppPreferences.setLoyaltyEarnOnlyWithService(on);
			}
		});

		// redeem
		MaterialButtonToggleGroup redeemTypeToggle = (MaterialButtonToggleGroup)findViewById(R.id.loyalty_redeem_type_group);
		// The reward type is stored as FILTER_OFF for a discount and FILTER_ON for a free item.
		// The discount and free item panels are shown to match the checked button.
		redeemTypeToggle.check(AppPreferences.getLoyaltyRewardType() == AppConstants.FILTER_OFF? R.id.redeem_discount : R.id.redeem_free_item);
		findViewById(R.id.redeem_discount_layout)
				.setVisibility(redeemTypeToggle.getCheckedButtonId() == R.id.redeem_discount? View.VISIBLE : View.GONE);
		findViewById(R.id.redeem_free_item_layout)
				.setVisibility(redeemTypeToggle.getCheckedButtonId() == R.id.redeem_discount? View.GONE : View.VISIBLE);
		redeemTypeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
			@Override
			public void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
				if(isChecked) {
					AppPreferences.setLoyaltyRewardType(
							checkedId==R.id.redeem_discount ? AppConstants.FILTER_OFF : AppConstants.FILTER_ON);
					findViewById(R.id.redeem_discount_layout)
							.setVisibility(checkedId==R.id.redeem_discount? View.VISIBLE : View.GONE);
					findViewById(R.id.redeem_free_item_layout)
							.setVisibility(checkedId==R.id.redeem_discount? View.GONE : View.VISIBLE);
				}
			}
		});

		// redeem - discount
		final EditText discount = (EditText)findViewById(R.id.discount_amount);
		MaterialButtonToggleGroup discountTypeToggle = (MaterialButtonToggleGroup)findViewById(R.id.discount_type_toggle);
		// The discount type is stored as GRID_OFF for a percentage and GRID_ON for a fixed amount.
		// The fixed amount button shows the currency symbol as its label.
		discountTypeToggle.check(AppPreferences.getLoyaltyDiscountType() == AppConstants.GRID_OFF? R.id.disc_by_percent: R.id.disc_by_amount);
		((MaterialButton)findViewById(R.id.disc_by_amount)).setText(AppPreferences.getCurrencySymbol());
		discountTypeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
			@Override
			public void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
				// Changing the discount type resets the amount to 0, both in the field and in
				// AppPreferences. This stops a value entered for one type from being read as the
				// other, for example 10 percent becoming 10 in currency.
				if(isChecked) {
					AppPreferences.setLoyaltyDiscountType(checkedId==R.id.disc_by_percent ? AppConstants.GRID_OFF : AppConstants.GRID_ON);
					discount.setText("0");
					AppPreferences.setLoyaltyDiscountAmount(0f);
				}
			}
		});

		// The initial text is formatted differently depending on the stored discount type.
		discount.setText((AppPreferences.getLoyaltyDiscountType() == AppConstants.GRID_OFF)?
				FormatUtil.formatMoney(Double.valueOf(AppPreferences.getLoyaltyDiscountAmount())):
				FormatUtil.formatNumberPlain(Double.valueOf(AppPreferences.getLoyaltyDiscountAmount())));
		discount.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s != null) {
					Double amount = FormatUtil.parseDouble(s.toString());
					AppPreferences.setLoyaltyDiscountAmount(amount == null ? 0 : amount.floatValue());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		EditText requiredPoint = (EditText)findViewById(R.id.disc_reward_required_point);
		requiredPoint.setText(FormatUtil.integerToString(AppPreferences.getLoyaltyDiscountReqPoint()));
		requiredPoint.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Required points are parsed as an integer; anything that does not parse is stored
				// as 0.
				if (s != null) {
					Integer point = FormatUtil.parseInteger(s.toString());
					AppPreferences.setLoyaltyDiscountReqPoint(point == null ? 0 : point);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// redeem - free item
		ListView freeItemList = (ListView)findViewById(R.id.free_item_list);
		// Assigning the adapter here also sets the field that showPointDialog reloads after a
		// change.
		freeItemList.setAdapter(freeItemAdapter = new FreeItemAdapter(this));
		freeItemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				showPointDialog((Goods)freeItemAdapter.getItem(pos));
			}
		});
		MaterialIconButton add = (MaterialIconButton) findViewById(R.id.add_free_item);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If no goods are registered, an error dialog is shown, and its button opens
				// GoodsMasterActivity. Otherwise a goods picker is shown, which reports the chosen
				// item back through onItemSelected.
				List<Goods> gdsList = GoodsMasterMgr.findAll();
				if (gdsList.size() == 0) {
					// show an alert with a link to the Goods/Services master
					showErrorDialog(getString(R.string.msg_mandate_register_common, getString(R.string.goods)), new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(LoyaltyProgramActivity.this, GoodsMasterActivity.class);
							startActivity(intent);
						}
					});
				} else {
					GoodsSelectDialogFragment fragment = new GoodsSelectDialogFragment(gdsList, LoyaltyProgramActivity.this);
					fragment.show(getSupportFragmentManager(), logTag);
				}
			}
		});

		findViewById(R.id.reward_acquisition_message_template).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(LoyaltyProgramActivity.this, ConfirmationMessageTemplateActivity.class);
				// The message type extra tells the template screen which template to edit, here
				// the loyalty reward SMS.
				i.putExtra("messageType", MessageTemplate.MessageType.SmsLoyaltyReward);
				startActivity(i);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This relies on the menu built by the base class containing menu_help. Here it is only
		// made visible.
		boolean ret = super.onCreateOptionsMenu(menu);
		MenuItem help = menu.findItem(R.id.menu_help);
		help.setVisible(true);
		return ret;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The help item is handled here; every other item goes to the base class.
		if (item.getItemId() == R.id.menu_help) {
			openHelp(900005427223L);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(Goods item) {
		showPointDialog(item);
	}

}
