/*
 * Shows a customer's bookings in an expandable list with three groups, one for each list passed to
 * the constructor. Each group header gives a title and the number of bookings in it. The group
 * position picks both the list in groups and its title in groupTitles, so the two must keep the
 * same order. Booking rows are inflated once and refilled whenever they are reused.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import au.com.alrirex.db.entity.Booking;

import app.util.FormatUtil;
import app.util.PackageUtil;
import app.util.PetSelectionUtil;

import java.util.Arrays;
import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * A customer's bookings in three groups, always in this order so CustomerHistoryFragment can tell
 * them by position: 0 upcoming, 1 completed (service records), 2 past but not completed.
 */
public class CustomerHistoryAdapter extends BaseExpandableListAdapter {

	private final Context context;
	private final LayoutInflater inflater;
	private final List<List<Booking>> groups;
	/**
	 * The titles are indexed by group position, so their order must match the constructor's
	 * argument order as stored in groups.
	 */
	private final int[] groupTitles = { R.string.prebooked, R.string.service_history, R.string.incomplete };

	public CustomerHistoryAdapter(Context context, List<Booking> futureBookings, List<Booking> completedBookings,
			List<Booking> incompleteBookings) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Arrays.asList gives a fixed-size list of three, so getGroupCount always returns 3, even
		// when a list is empty. A null argument makes getChildrenCount throw NullPointerException.
		this.groups = Arrays.asList(futureBookings, completedBookings, incompleteBookings);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is the booking's own id. hasStableIds returns false, so the list does not
		// rely on these ids staying fixed.
		return ((Booking) getChild(groupPosition, childPosition)).getId();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A recycled header is reused as it is. With four bookings in the group, the header text
		// becomes the title followed by " (4)".
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) v.findViewById(android.R.id.text1)).setText(String.format("%s (%d)",
				context.getString(groupTitles[groupPosition]), getChildrenCount(groupPosition)));
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.customer_history_adapter, parent, false);
		}
		// getStylist() must return non-null here, because its name is read directly.
		Booking booking = (Booking) getChild(groupPosition, childPosition);
		((TextView) v.findViewById(R.id.date)).setText(String.format("%s %s",
				FormatUtil.formatDateWithWeekday(booking.getStartDateTime()), FormatUtil.formatTime(booking.getStartDateTime())));
		((TextView) v.findViewById(R.id.stylist)).setText(booking.getStylist().getName());
		((TextView) v.findViewById(R.id.menu)).setText(booking.getServiceMenuText(true));
		((TextView) v.findViewById(R.id.fee)).setText(FormatUtil.formatNumber(booking.getFee(), true));
		TextView petView = (TextView) v.findViewById(R.id.pet);
		// The pet row is visible only when PackageUtil.isTapGroomApp() is true, but its text is
		// still set every time.
		petView.setVisibility(PackageUtil.isTapGroomApp() ? View.VISIBLE : View.GONE);
		petView.setText(PetSelectionUtil.joinPetNames(PetSelectionUtil.getBookingPets(booking)));
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every booking row can be tapped.
		return true;
	}
}
