/*
 * Edits an appointment that has no customer, reusing BookingFragment's form with the booking-only
 * sections hidden. Save copies date, time, stylist and memo into the inherited booking. It then
 * inserts or updates through BookingMgr, mirrors the change to the device calendar when that
 * preference is on, and finishes the activity. Delete asks for confirmation first. For a booking
 * with a master booking id, it offers to delete only this occurrence or every booking in the
 * series, removing each one's calendar event too.
 */
package app.booking2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import app.db.mgr.BookingMgr;
import app.ui.AlertDialogBuilder;
import app.ui.DatePickerUtil;
import app.util.AppPreferences;
import app.util.FormatUtil;
import app.util.LogUtil;

import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.WeeklySchedule;

import java.util.Calendar;
import java.util.List;

import javax.annotation.Nonnull;

import net.alrirex.tapbiz.R;

public class GeneralAppointmentFragment extends BookingFragment {

	@Override
	public View onCreateView(@Nonnull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs first because everything below reads rootView, booking and the widget fields
		// inherited from BookingFragment.
		super.onCreateView(inflater, container, savedInstanceState);

		// Hides the customer-booking parts of the shared form, the break section and the named
		// checkbox, leaving date, times, stylist and memo editable.
		rootView.findViewById(R.id.layout_for_booking).setVisibility(View.GONE);
		serviceSection.setVisibility(View.GONE);
		rootView.findViewById(R.id.break_parent).setVisibility(View.GONE);
		rootView.findViewById(R.id.cb_named).setVisibility(View.GONE);
		serviceDivider.setVisibility(View.GONE);
		DatePickerUtil.setupDatePickerWithRange(startDateView, null, false, false, true);
		startTimeView.setText(FormatUtil.formatTime(booking.getStartDateTime()));
		endTimeView.setText(FormatUtil.formatTime(booking.getEndDateTime()));
		startDateView.setText(FormatUtil.formatDateWithWeekday(booking.getStartDateTime()));

		stylistSpinner.selectStylist(booking.getStylist());

		LogUtil.logDebug("GeneralAppointmentFragment", "customer id :" + booking.getCustomerId());
		memoInput.setText(booking.getMemo());

		// A null id means the booking has never been stored, so there is nothing to delete; the
		// same test picks insert or update on save.
		if (booking.getId() == null) {
			deleteButton.setVisibility(View.GONE);
		}

		// event listeners
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without saving when the activity's access check fails.
				if (!activity.checkTrialLimit(2)) {
					return;
				}

				// getSelectedCalendars returns start at index 0 and end at index 1. Only an equal
				// start and end is rejected here, and the message is shown without leaving the
				// screen.
				Calendar[] se = getSelectedCalendars();
				Calendar start = se[0];
				Calendar end = se[1];
				if (start.equals(end)) {
					showMessageRes(R.string.msg_start_end_same);
					return;
				}

				booking.setStartDateTime(start.getTime());
				booking.setEndDateTime(end.getTime());
				WeeklySchedule stylist = stylistSpinner.getSelectedItem();
				booking.setStylist(stylist);
				booking.setStylistId2(stylist.getId());
				booking.setMemo(memoInput.getText().toString());

				// save
				if (booking.getId() != null) {
					BookingMgr.updateBooking(booking);
					if (AppPreferences.isSyncGoogleCalendar()) {
						googleCalendarUtil.updateEvent(booking);
					}
				} else {
					BookingMgr.insertBooking(booking);
					if (AppPreferences.isSyncGoogleCalendar()) {
						googleCalendarUtil.insertEvent(booking);
					}
				}

				// The form's sync checkbox additionally triggers the inherited syncGoogleCalendar.
				if (syncCheckBox.isChecked()) {
					syncGoogleCalendar();
				}

				// return
				Toast.makeText(activity, R.string.msg_saved, Toast.LENGTH_SHORT).show();
				activity.finish();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.logDebug("GeneralAppointmentFragment", "delete : master id " + booking.getMasterBookingId());
				// With no master id, the booking stands alone and a plain OK/Cancel dialog is
				// enough.
				if (booking.getMasterBookingId() == null) {
					// delete single
					AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
					builder.setTitle(R.string.confirmation);
					builder.setMessage(getString(R.string.msg_confirm_delete));
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							deleteSingleBooking();
						}
					});
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// use does not want to delete
						}
					});
					builder.show();
				} else {
					// delete multiple - ask user if single or all
					LogUtil.logDebug("GeneralAppointmentFragment", "deleting repeat booking : master id " + booking.getMasterBookingId());
					AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
					builder.setTitle(R.string.confirmation);
					builder.setMessage(R.string.msg_delete_repeat_booking);
					// Negative deletes only this occurrence, positive deletes the whole series,
					// and neutral cancels.
					builder.setNegativeButton(R.string.only_this_booking, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteSingleBooking();
						}
					});
					builder.setPositiveButton(R.string.all, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Reloads every booking sharing the master id, including the one on
							// screen. The loop variable shadows the field, so each iteration
							// deletes and unsyncs its own booking.
							List<Booking> deleteList = BookingMgr.findByMasterBookingId(booking.getMasterBookingId());
							for (Booking booking : deleteList) {
								BookingMgr.deleteBooking(booking);
								if (AppPreferences.isSyncGoogleCalendar()) {
									googleCalendarUtil.deleteEvent(booking);
								}
							}
							Toast.makeText(((Dialog) dialog).getContext(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();

							// The dialog can outlive the fragment's attachment, so the activity is
							// finished only while one is still attached.
							if (getActivity() != null) {
								getActivity().finish();
							}
						}
					});
					builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// use does not want to delete
						}
					});
					builder.create().show();
				}

			}
		});

		return rootView;
	}
}
