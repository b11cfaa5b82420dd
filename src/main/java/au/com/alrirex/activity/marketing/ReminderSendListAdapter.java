/*
 * Lists bookings for sending reminders, with one send control per row chosen by the adapter's
 * ReminderSendType. EMAIL rows show a checkbox whose state lives in checkedItems, so callers
 * select rows, then read getCheckedPositions; SMS rows send a text directly; other rows offer LINE
 * and WhatsApp sharing. When SMS or LINE reports success, the booking gets the current time as its
 * reminder-sent date and is saved through BookingMgr. Each row also shows customer, start time,
 * stylist and the sent date.
 */
package au.com.alrirex.activity.marketing;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.util.widget.MessagingIconButton;

import app.db.mgr.BookingMgr;
import app.ui.WidgetUtil;
import app.ui2.MessageTemplate;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class ReminderSendListAdapter extends BaseAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final List<Booking> items;
	/**
	 * Tick state keyed by list position, not booking id; an unticked box is stored as false rather
	 * than removed, so readers must test the value.
	 */
	private final SparseArray<Boolean> checkedItems = new SparseArray<>();
	/**
	 * Fixed for the adapter's life, so every row shows the same kind of send control.
	 */
	private final ReminderSendType sendType;
	
	public ReminderSendListAdapter(Context context, List<Booking> items, ReminderSendType sendType) {
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = items;
		this.context = context;
		this.sendType = sendType;
	}
	
	public void clearChecked() {
		checkedItems.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Walks the sparse entries in key order and keeps only true values, e.g. entries {0:true,
	 * 2:false, 5:true} give [0, 5].
	 */
	public List<Integer> getCheckedPositions() {
		List<Integer> posList = new ArrayList<Integer>();
		for (int i = 0; i < checkedItems.size(); i++) {
			if (checkedItems.valueAt(i)) {
				posList.add(checkedItems.keyAt(i));
				LogUtil.logDebugFormat("ReminderSendListAdapter", "checkedPosition : %d", checkedItems.keyAt(i));
			}
		}
		return posList;
	}

	/**
	 * Cleared first so earlier false entries do not survive; every position 0..size-1 is then set
	 * true and rows are redrawn to show it.
	 */
	public void checkAll() {
		checkedItems.clear();
		for (int i = 0; i < items.size(); i++) {
			checkedItems.put(i, true);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View v, ViewGroup container) {
		if (v == null) {
			v = inflater.inflate(R.layout.reminder_send_list_record, container, false);
			WidgetUtil.applyViewStyling(v);
		}
		
		final Booking booking = items.get(position);
		
		TextView nameText = (TextView) v.findViewById(R.id.name);
		TextView timeText = (TextView) v.findViewById(R.id.time);
		TextView stylistText = (TextView) v.findViewById(R.id.stylist);
		TextView sentText = (TextView) v.findViewById(R.id.sent_date);
		
		// for send sms
		Button sendSmsButton = (Button) v.findViewById(R.id.send_sms);
		
		// for messaging app
		LinearLayout messagingAppLayout = (LinearLayout) v.findViewById(R.id.messaging_app_layout);
		MessagingIconButton	whatsapp = (MessagingIconButton) v.findViewById(R.id.whatsapp);
		MessagingIconButton line = (MessagingIconButton) v.findViewById(R.id.line);
		
		// for checkbox
		CheckBox cb = (CheckBox) v.findViewById(R.id.cb);
		
		// hide - show 
		messagingAppLayout.setVisibility(View.GONE);
		// All controls are hidden first on every call, so exactly the one branch below decides
		// which control a new or recycled row shows.
		cb.setVisibility(View.GONE);
		sendSmsButton.setVisibility(View.GONE);

		if (sendType == ReminderSendType.EMAIL) {
			cb.setVisibility(View.VISIBLE);
			// Positions never toggled have no entry and get returns null, which is read as
			// unchecked instead of unboxing null.
			boolean isChecked = checkedItems.get(position) != null && checkedItems.get(position);

			// The listener reads the position from the tag, so a recycled checkbox records the row
			// it now shows rather than the one it was created for.
			cb.setTag(position);
			cb.setChecked(isChecked);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					int pos = (int) buttonView.getTag();
					LogUtil.logDebugFormat("ReminderSendListAdapter", "cb: onCheckedChange %d %b", pos, isChecked);
					checkedItems.put(pos, isChecked);
				}
			});
		} else if (sendType == ReminderSendType.SMS) {
			sendSmsButton.setVisibility(View.VISIBLE);
			sendSmsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String msg = MessageTemplate.buildBookingMessage(booking, MessageTemplate.MessageType.SmsReminder, context);
					// The sent date is set and persisted only when sendSms returns true; the row's
					// sent-date text reflects it the next time getView binds this row.
					if (SystemUtil.sendSms(context, booking.getCustomer().getPhoneNumber(), msg)) {
						booking.setReminderSentDateTime(new Date());
						BookingMgr.updateBooking(booking);
					}
				}
			});
		} else {
			messagingAppLayout.setVisibility(View.VISIBLE);			
			// Built once per bind and captured by both share listeners, so the text matches the
			// booking shown when the row was drawn.
			final String msg = MessageTemplate.buildBookingMessage(booking, MessageTemplate.MessageType.OthersReminder, context);
			
			line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (SystemUtil.shareVia(context, msg, SystemUtil.ShareTarget.LINE)) {
						booking.setReminderSentDateTime(new Date());
						BookingMgr.updateBooking(booking);
					}
				}
			});
			whatsapp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SystemUtil.shareVia(context, msg, SystemUtil.ShareTarget.WHATSAPP);
				}
			});
			
			whatsapp.setCustomer(booking.getCustomer());
			line.setCustomer(booking.getCustomer());
		}

		nameText.setText(booking.getCustomer().getName());
		timeText.setText(FormatUtil.formatTime(booking.getStartDateTime()));
		stylistText.setText(booking.getStylistId2() == null ? context.getString(R.string.non_named) : booking.getStylist().getName());

		if (booking.getReminderSentDateTime() == null) {
			sentText.setText(context.getString(R.string.not_available));
			// Reset to the time text's colour so a recycled row does not keep the cyan used for a
			// sent reminder.
			sentText.setTextColor(timeText.getCurrentTextColor());
		} else {
			sentText.setText(FormatUtil.formatDateAndTime(booking.getReminderSentDateTime()));
			sentText.setTextColor(context.getResources().getColor(R.color.cyan_800));
		}
		return v;
	}

	@Override
	public Booking getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int pos) {
		// Ids come from the bookings themselves, so they follow the booking rather than its
		// position.
		return items.get(pos).getId();
	}

	public enum ReminderSendType {
		EMAIL, SMS, MESSAGING
	}
}
