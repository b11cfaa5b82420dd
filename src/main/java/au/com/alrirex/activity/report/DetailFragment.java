/*
 * Builds the breakdown page of a sales projection report from the host SalesProjectionActivity's
 * bookings. refreshView runs an AsyncTask that, off the UI thread, tallies booking counts and
 * service-menu prices into ProjectionEntry rows keyed by stylist, by service menu and by weekday.
 * On the UI thread it hands the three row lists to DetailAdapter, which sorts two of them and
 * shows them as three expandable sections, all expanded. The progress indicator is shown in
 * onPreExecute and hidden in onPostExecute on both the detached and the normal path.
 */
package au.com.alrirex.activity.report;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.TermDataActivity;
import au.com.alrirex.activity.TermDataActivity.RefreshTarget;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.ServiceMenuMaster;

import app.db.mgr.StylistDao;
import app.ui2.BaseFragment;
import app.util.EntityCache;
import app.util.FormatUtil;

import model.ProjectionEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.alrirex.tapbiz.R;

public class DetailFragment extends BaseFragment {

	ExpandableListView projectionList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.sales_projection_2, container, false);

		// The list must be looked up before refreshPages is called, since onPostExecute sets its
		// adapter.
		projectionList = rootView.findViewById(R.id.detail_projection_list);

		((TermDataActivity)getActivity()).refreshPages(RefreshTarget.DETAIL);

		return rootView;
	}

	@Override
	public void refreshView() {
		// Read once on the UI thread and captured for the background pass.
		final List<Booking> items = ((SalesProjectionActivity)getActivity()).items;

		new AsyncTask<Void, Void, Void>() {
			// HashMap accepts a null key, so bookings without a stylist id are grouped together
			// under null.
			Map<Integer,ProjectionEntry> byStylist; // stylist id
			Map<Integer,ProjectionEntry> byItem; // item id
			// A TreeMap keeps entries in DAY_OF_WEEK order (Calendar.SUNDAY is 1 up to SATURDAY as
			// 7), and the adapter shows day rows in exactly that order.
			Map<Integer,ProjectionEntry> byWeekday; // cal.DAY_OF_WEEK

			// Kept from onPreExecute because getActivity() can be null once the fragment is
			// detached, and onPostExecute still has to hide the progress indicator then.
			BaseActivity host;

			protected void onPreExecute() {
				super.onPreExecute();
				host = (BaseActivity)getActivity();
				host.showProgress();
			}

			@Override
			protected Void doInBackground(Void... params) {
				byStylist = new HashMap<>();
				byItem = new HashMap<>();
				byWeekday = new TreeMap<>();

				for (Booking t : items) {
					// Only bookings with no fee and with a customer are projected; everything else
					// is skipped before any map is touched.
					if (t.getFee() != null || t.getCustomerId() == null) {
						continue;
					}
					// by stylist
					Integer id = t.getStylistId2();
					ProjectionEntry pe = byStylist.get(id);
					if (pe == null) {
						pe = new ProjectionEntry();
						if (id == null) {
							pe.setLabel(getString(R.string.non_named));
							// Integer.MAX_VALUE puts the unnamed group after every real stylist
							// once the adapter sorts by key.
							pe.setSortKey(Integer.MAX_VALUE);
						} else {
							pe.setLabel(t.getStylist().getName());
							// The unassigned stylist gets 99999999 so it sorts after stylists
							// using their own view order, yet still before the unnamed group.
							pe.setSortKey(t.isUnassignedStylist() ? 99999999 : StylistDao.findById(id).getViewOrder());
						}
						byStylist.put(id, pe);
					}
					// Stylist and weekday counts rise once per booking, while item counts below
					// rise once per service line.
					pe.setCount(pe.getCount() + 1);
					// by day of week
					Calendar cal = Calendar.getInstance();
					cal.setTime(t.getStartDateTime());
					int day = cal.get(Calendar.DAY_OF_WEEK);
					pe = byWeekday.get(day);
					if (pe == null) {
						pe = new ProjectionEntry();
						// The label comes from the first booking seen for that weekday, formatted
						// as a short day name in the default locale.
						pe.setLabel(new SimpleDateFormat("EEE").format(t.getStartDateTime()));
						byWeekday.put(day, pe);
					}
					pe.setCount(pe.getCount() + 1);

					// by item
					List<BookingServiceMenu> bsms = t.getServiceMenuList();
					for (BookingServiceMenu bsm : bsms) {
						pe = byItem.get(bsm.getServiceMenuMasterId());
						if (pe == null) {
							pe = new ProjectionEntry();
							ServiceMenuMaster m = EntityCache.findServiceMenuById(bsm.getServiceMenuMasterId());
							// A label of name, optional gender tag and optional category: for a
							// menu "Cut" with gender code "11" and category "Hair" it becomes "Cut
							// [<ladies>] [Hair]", where <ladies> is the R.string.ladies text.
							StringBuffer buf = new StringBuffer(bsm.getServiceMenuName());
							if ("11".equals(m.getGenderCode())) {
								buf.append(String.format(" [%s]", getString(R.string.ladies)));
							} else if ("12".equals(m.getGenderCode())) {
								buf.append(String.format(" [%s]", getString(R.string.mens)));
							}
							if (!FormatUtil.isEmpty(m.getCategory().getName())) {
								buf.append(String.format(" [%s]", m.getCategory().getName()));
							}
							pe.setLabel(buf.toString());
							pe.setSortKey(bsm.getServiceMenuMaster().getViewOrder());
							byItem.put(bsm.getServiceMenuMasterId(), pe);
						}
						pe.setCount(pe.getCount() + 1);
						// Each service line's master price is added to its item row, and the same
						// amount is added to the booking's stylist and weekday rows, so each
						// section's amounts add up to the same total.
						double c = bsm.getServiceMenuMaster().getPrice();
						pe.setAmount(pe.getAmount() + c);
						// sum up summary
						pe = byStylist.get(id);
						pe.setAmount(pe.getAmount() + c);
						pe = byWeekday.get(day);
						pe.setAmount(pe.getAmount() + c);
					}
				}
				return null;
			}

			protected void onPostExecute(Void param) {
				super.onPostExecute(param);
				// If the fragment was detached while the task ran, no views are touched and only
				// the progress indicator is hidden.
				if (isAdded() == false) {
					host.hideProgress();
					return;
				}
				// Map values are copied into new lists so the adapter can sort them.
				DetailAdapter adapter = new DetailAdapter(getActivity(), new ArrayList<>(byStylist.values()), new ArrayList<>(byItem.values()), new ArrayList<>(byWeekday.values()));
				projectionList.setAdapter(adapter);
				// Every section starts expanded.
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					projectionList.expandGroup(i);
				}
				((BaseActivity)getActivity()).hideProgress();
			}

		}.execute();
	}

	/**
	 * Presents the three row lists as fixed sections: group 0 holds service menus, group 1
	 * stylists and group 2 weekdays. That is a different order from the constructor's parameters.
	 */
	class DetailAdapter extends BaseExpandableListAdapter {

		Context context;
		LayoutInflater inflater;
		List<ProjectionEntry> stylistRows;
		List<ProjectionEntry> serviceRows;
		List<ProjectionEntry> dayRows;
		String[] sectionTitles;

		DetailAdapter(Context context, List<ProjectionEntry> stylistRows, List<ProjectionEntry> serviceRows, List<ProjectionEntry> dayRows) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.context = context;
			this.stylistRows = stylistRows;
			this.serviceRows = serviceRows;
			this.dayRows = dayRows;

			// Sorting compares the boxed keys rather than subtracting them, so Integer.MAX_VALUE
			// keys cannot overflow the comparison and stay last. Day rows are not sorted here.
			Collections.sort(stylistRows, new Comparator<ProjectionEntry>() {
				public int compare(ProjectionEntry arg0, ProjectionEntry arg1) {
					return Integer.valueOf(arg0.getSortKey()).compareTo(Integer.valueOf(arg1.getSortKey()));
		        }
			});

			Collections.sort(serviceRows, new Comparator<ProjectionEntry>() {
				public int compare(ProjectionEntry arg0, ProjectionEntry arg1) {
					return Integer.valueOf(arg0.getSortKey()).compareTo(Integer.valueOf(arg1.getSortKey()));
		        }
			});
			sectionTitles = new String[] {
					context.getString(R.string.service_menu),
					context.getString(R.string.stylist),
					context.getString(R.string.day_of_week)
			};
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			if (groupPosition == 0) {
				return serviceRows.get(childPosition);
			} else if (groupPosition == 1) {
				return stylistRows.get(childPosition);
			} else if (groupPosition == 2) {
				return dayRows.get(childPosition);
			}
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Service and stylist children use their sort key as id, day children use 0, and
			// hasStableIds reports false.
			if (groupPosition == 0) {
				return serviceRows.get(childPosition).getSortKey();
			} else if (groupPosition == 1) {
				return stylistRows.get(childPosition).getSortKey();
			} else if (groupPosition == 2) {
				return 0;
			}
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sales_projection_basic_list_record, parent, false);
			}

			ProjectionEntry entry = null;
			if (groupPosition == 0) {
				entry = serviceRows.get(childPosition);
			} else if (groupPosition == 1) {
				entry = stylistRows.get(childPosition);
			} else if (groupPosition == 2) {
				entry = dayRows.get(childPosition);
			} else {
				// An unknown group index yields no view.
				return null;
			}

			((TextView)convertView.findViewById(R.id.label)).setText(entry.getLabel());
			((TextView)convertView.findViewById(R.id.projection)).setText(FormatUtil.formatNumberPlain(entry.getAmount()));
			((TextView)convertView.findViewById(R.id.count)).setText(String.format("%d", entry.getCount()));
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (groupPosition == 0) {
				return serviceRows.size();
			} else if (groupPosition == 1) {
				return stylistRows.size();
			} else if (groupPosition == 2) {
				return dayRows.size();
			}
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.listview_section_header, null);
			}
			TextView textView = convertView.findViewById(R.id.section_name);
			// A left padding of 32 dp is turned into pixels with the application's density factor.
			textView.setPadding(((int)(32 * BaseApplication.density)), 0, 0, 0);
			textView.setText(sectionTitles[groupPosition]);
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return sectionTitles[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return 3;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}
}
