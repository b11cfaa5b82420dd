/*
 * Lets the user choose the schedule colours. Each entry in a list shows a swatch of its stored
 * AppPreferences colour, and tapping an entry opens a grid of the fixed PALETTE. Picking a swatch
 * saves it through setColor, redraws the entry list through entryAdapter and closes the grid.
 * getLabel, getColor and setColor share the same entry numbers, with 1 to 4 handled as literal
 * cases between BOOKING and GENERAL_APPOINTMENT.
 */
package app.booking;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import au.com.alrirex.BaseApplication;

import app.ui.AlertDialogBuilder;
import app.util.AppPreferences;

import java.util.Locale;

import net.alrirex.tapbiz.R;

public class CellColorDialog extends DialogFragment {

	// the schedule colours in list order; the kennel ones are listed only when the kennel is used
	private static final int BOOKING = 0;
	/**
	 * Entries 1 to 4 have no named constant and appear only as numeric cases in the switches.
	 */
	private static final int GENERAL_APPOINTMENT = 5;
	private static final int GOOGLE_CALENDAR = 6;
	private static final int WALK_IN = 7;
	private static final int KENNEL_CHECK_IN = 8;
	private static final int KENNEL_CHECK_OUT = 9;

	// the default colours of AppPreferences first
	private static final int[] PALETTE = {
			Color.rgb(0, 0, 255), Color.rgb(0, 255, 127), Color.rgb(124, 252, 0), Color.rgb(107, 89, 204),
			Color.rgb(0, 255, 255), Color.rgb(255, 255, 0), Color.rgb(102, 51, 0), Color.rgb(232, 116, 21),
			Color.rgb(0, 204, 0), Color.rgb(255, 0, 127), Color.RED, Color.MAGENTA,
			Color.rgb(255, 165, 0), Color.GRAY, Color.DKGRAY };

	private BaseAdapter entryAdapter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context context = requireActivity();
		// With the kennel in use there are 10 entries (0 to 9). Without it there are 8, because
		// KENNEL_CHECK_IN is 8, so the two kennel entries must stay last in the order.
		final int entryCount = AppPreferences.isUseKennel() ? KENNEL_CHECK_OUT + 1 : KENNEL_CHECK_IN;
		// Sizes are converted from density-independent units to pixels. At density 2.0 the swatch
		// is 64 px and the padding 16 px, and the cast drops any fraction.
		final int swatchSize = (int) (32 * BaseApplication.density);
		final int padding = (int) (8 * BaseApplication.density);

		ListView listView = new ListView(context);
		entryAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return entryCount;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// convertView is ignored and a fresh row is built every time, so each
				// notifyDataSetChanged reads the colours from AppPreferences again.
				LinearLayout row = new LinearLayout(context);
				row.setGravity(Gravity.CENTER_VERTICAL);
				row.setPadding(padding, padding, padding, padding);
				View swatch = new View(context);
				swatch.setBackgroundColor(getColor(position));
				row.addView(swatch, new LinearLayout.LayoutParams(swatchSize, swatchSize));
				TextView label = new TextView(context);
				label.setPadding(padding, 0, 0, 0);
				label.setText(getLabel(position));
				row.addView(label);
				return row;
			}
		};
		listView.setAdapter(entryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position is the entry number, because getItem and getItemId return the
				// position itself.
				showPalette(context, position, swatchSize);
			}
		});

		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setTitle(R.string.color);
		builder.setView(listView);
		// OK only closes the dialog; each colour is already saved when it is picked in the grid.
		builder.setPositiveButton(R.string.ok, null);
		builder.setNeutralButton(R.string.reset, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppPreferences.removeColorSettings();
			}
		});
		return builder.create();
	}

	private void showPalette(final Context context, final int entry, final int swatchSize) {
		GridView grid = new GridView(context);
		// Five columns for the 15 palette colours give three rows.
		grid.setNumColumns(5);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return PALETTE.length;
			}

			@Override
			public Object getItem(int position) {
				return PALETTE[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View swatch = new View(context);
				// GridView children need AbsListView.LayoutParams, so the square size is set this
				// way rather than through a LinearLayout.
				swatch.setLayoutParams(new AbsListView.LayoutParams(swatchSize, swatchSize));
				swatch.setBackgroundColor(PALETTE[position]);
				return swatch;
			}
		});
		// The title names the entry being changed. Cancel closes the grid and leaves the stored
		// colour as it was.
		final Dialog dialog = new AlertDialogBuilder(context).setTitle(getLabel(entry)).setView(grid)
				.setNegativeButton(R.string.cancel, null).create();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setColor(entry, PALETTE[position]);
				// Redraws the entry list so the swatch of this entry shows the colour just saved.
				entryAdapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private String getLabel(int entry) {
		switch (entry) {
			case BOOKING:
				return getString(R.string.booking);
			case GENERAL_APPOINTMENT:
				return getString(R.string.general_appointment);
			case GOOGLE_CALENDAR:
				return getString(R.string.google_calendar);
			case WALK_IN:
				return getString(R.string.walk_in);
			case KENNEL_CHECK_IN:
				return getString(R.string.kennel_check_in);
			case KENNEL_CHECK_OUT:
				return getString(R.string.kennel_check_out);
			default:
				// 1 to 4: the colours given to bookings that overlap another one
				return String.format(Locale.getDefault(), "%s (%d)", getString(R.string.booking), entry + 1);
		}
	}

	/**
	 * Reads the stored colour for an entry number. The default case covers KENNEL_CHECK_OUT, which
	 * is entry 9, the highest entry the list can show.
	 */
	private int getColor(int entry) {
		switch (entry) {
			case BOOKING:
				return AppPreferences.getScheduleColorBooking();
			case 1:
				return AppPreferences.getScheduleColorBookingOverlap1();
			case 2:
				return AppPreferences.getScheduleColorBookingOverlap2();
			case 3:
				return AppPreferences.getScheduleColorBookingOverlap3();
			case 4:
				return AppPreferences.getScheduleColorBookingOverlap4();
			case GENERAL_APPOINTMENT:
				return AppPreferences.getScheduleColorGeneralAppointment();
			case GOOGLE_CALENDAR:
				return AppPreferences.getScheduleColorGoogleCalendar();
			case WALK_IN:
				return AppPreferences.getScheduleColorWalkIn();
			case KENNEL_CHECK_IN:
				return AppPreferences.getScheduleColorKennelCheckIn();
			default:
				return AppPreferences.getScheduleColorKennelCheckOut();
		}
	}

	/**
	 * Matches getColor case by case, so a colour written for an entry is the one shown for it. The
	 * default case writes the kennel check-out colour.
	 */
	private void setColor(int entry, int color) {
		switch (entry) {
			case BOOKING:
				AppPreferences.setScheduleColorBooking(color);
				break;
			case 1:
				AppPreferences.setScheduleColorBookingOverlap1(color);
				break;
			case 2:
				AppPreferences.setScheduleColorBookingOverlap2(color);
				break;
			case 3:
				AppPreferences.setScheduleColorBookingOverlap3(color);
				break;
			case 4:
				AppPreferences.setScheduleColorBookingOverlap4(color);
				break;
			case GENERAL_APPOINTMENT:
				AppPreferences.setScheduleColorGeneralAppointment(color);
				break;
			case GOOGLE_CALENDAR:
				AppPreferences.setScheduleColorGoogleCalendar(color);
				break;
			case WALK_IN:
				AppPreferences.setScheduleColorWalkIn(color);
				break;
			case KENNEL_CHECK_IN:
				AppPreferences.setScheduleColorKennelCheckIn(color);
				break;
			default:
				AppPreferences.setScheduleColorKennelCheckOut(color);
		}
	}
}
