/*
 * Shows a paged grid of drawable icons, grouped into categories that depend on which app variant
 * is running, and returns the tapped icon's name and chosen border colour to the caller as the
 * activity result. setupContent creates one IconGridFragment per category for the variant, and
 * IconPagerAdapter maps page positions onto those fields, so both must agree on order and count.
 * Each fragment fills the shared static iconsByType map on a background task, once per process, by
 * scanning the drawable resource class with reflection, then binds an IconAdapter. Palette taps go
 * through setColor to every fragment's adapter, which all share one static stroke colour.
 */
package au.com.alrirex.activity.admin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;

import app.ui2.BaseFragment;
import app.util.LogUtil;
import app.util.PackageUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alrirex.tapbiz.R;

public class ServiceMenuIconSelectActivity extends BaseActivity  {
	/**
	 * Result extras: the tapped icon's drawable field name, and its stroke colour, or null for the
	 * old icon set.
	 */
	public static String EXTRA_ICON_NAME = "intent.key.icon.name";
	public static String EXTRA_ICON_COLOR = "intent.key.icon.color";
	static String ICON_TYPE_KEY = "iconType";
	/**
	 * Static fill colour for non-old icon backgrounds; it is read from resources only while still
	 * 0, so the first activity's value is kept for the life of the process.
	 */
	static int baseColor;
	IconGridFragment nailFragment;
	IconGridFragment beautyFragment;
	IconGridFragment groomFragment;
	IconGridFragment miscFragment;
	IconGridFragment bizFragment;
	IconGridFragment officeFragment;
	IconGridFragment mediaFragment;
	IconGridFragment peopleFragment;
	IconGridFragment toolFragment;
	IconGridFragment clothFragment;
	IconGridFragment foodFragment;
	IconGridFragment styleFragment;
	IconGridFragment oldFragment;
	
	/**
	 * Passes the category through the arguments bundle rather than a field, so the fragment can
	 * read it again when the pager state manager re-creates it from saved state.
	 */
	private IconGridFragment createIconFragment(IconType iconType) {
		IconGridFragment fragment = new IconGridFragment();
		Bundle args = new Bundle();
		args.putSerializable(ICON_TYPE_KEY, iconType);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	protected void onBeforeSetup()  {
		super.onBeforeSetup();
		// On tablets the activity is shown as a titleless dialog; the window feature has to be
		// requested before setupContent calls setContentView.
		if(BaseApplication.tablet) {
			applyDialogTheme();
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTitle(R.string.icon);
		}
	}
	
	@Override
	protected void setupContent() {
		setContentView(R.layout.service_menu_icon_select);
		
		if(baseColor == 0) baseColor = getResources().getColor(R.color.sm_base); 
		final LinearLayout palette = (LinearLayout) findViewById(R.id.color_pallete);
		
		if(BaseApplication.tablet) {
			// The dialog takes fractions of BaseApplication.screenHeight and
			// BaseApplication.screenWidth; with screenWidth 1000, width is 550 on XLARGE screens and
			// 650 otherwise.
			int height = (int) (BaseApplication.screenHeight * 0.9);
			int width = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE ? (int) (BaseApplication.screenWidth * 0.55) : (int) (BaseApplication.screenWidth * 0.65);
		
			getWindow().setLayout(width, height);
		}
		
		// Computed only for the debug log below; nothing else reads it.
		int maxMemory = (int) Runtime.getRuntime().maxMemory() / 8;
		LogUtil.logDebug("adapter", "maxMemory =" + maxMemory);
		
		// set button listener
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {			
			public void onClick(View view) {
				finish();
			}
		});
		
		// Only fragments for the running variant are created; the rest stay null, which setColor
		// relies on when it skips them. Every variant except TapBiz also gets the old icon page.
		if(PackageUtil.isAuAlriRexApp()) {
			styleFragment = createIconFragment(IconType.ICON_TYPE_STYLE);
			beautyFragment = createIconFragment(IconType.ICON_TYPE_BEAUTY);
		} else if(PackageUtil.isTapNailApp()) {
			nailFragment = createIconFragment(IconType.ICON_TYPE_NAIL);
			beautyFragment = createIconFragment(IconType.ICON_TYPE_BEAUTY);
		} else if(PackageUtil.isTapGroomApp()) {
			groomFragment = createIconFragment(IconType.ICON_TYPE_GROOM);
		} else if(PackageUtil.isTapBizApp()) {
			miscFragment = createIconFragment(IconType.ICON_TYPE_MISC);
			bizFragment = createIconFragment(IconType.ICON_TYPE_BIZ);
			officeFragment = createIconFragment(IconType.ICON_TYPE_OFFICE);
			mediaFragment = createIconFragment(IconType.ICON_TYPE_MEDIA);
			peopleFragment = createIconFragment(IconType.ICON_TYPE_PEOPLE);
			toolFragment = createIconFragment(IconType.ICON_TYPE_TOOL);
			clothFragment = createIconFragment(IconType.ICON_TYPE_CLOTH);
			foodFragment = createIconFragment(IconType.ICON_TYPE_FOOD);
		}
		if(!PackageUtil.isTapBizApp()) {
			oldFragment = createIconFragment(IconType.ICON_TYPE_OLD);
		}
		
		FragmentManager fm = getSupportFragmentManager();	
		
		final IconPagerAdapter pagerAdapter = new IconPagerAdapter(fm);
		
		ViewPager viewPager = (ViewPager) findViewById(R.id.icon_grid);
		// Keeps one page on each side alive, so neighbouring grids are already built when swiped
		// to.
		viewPager.setOffscreenPageLimit(1);
		PagerTabStrip  pagerTabStrip = (PagerTabStrip ) findViewById(R.id.pager_tab_strip);
		pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
		pagerTabStrip.setDrawFullUnderline(true);
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				LogUtil.logDebugFormat(logTag, "tab title : %s", pagerAdapter.getPageTitle(position));
				// Pages are told apart by their title: the old icons carry no background or
				// stroke, so the colour palette is hidden while that page is showing.
				if(getString(R.string.old).equals(pagerAdapter.getPageTitle(position))) {
					palette.setVisibility(View.GONE);
				} else {
					palette.setVisibility(View.VISIBLE);
				}
			}
		});
	}


	public class IconPagerAdapter extends FragmentStatePagerAdapter {

		public IconPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		/**
		 * Positions must match getCount and getPageTitle: TapBiz has eight pages 0 to 7 with no
		 * old page; AuAlriRex and TapNail have two category pages then old at 2; TapGroom has
		 * grooming then old at 1. Any position not matched falls through to oldFragment.
		 */
		@Override
		public Fragment getItem(int position) {
			if(PackageUtil.isTapBizApp()) {
				switch (position) {
					case 0:
						return miscFragment;
					case 1:
						return bizFragment;
					case 2:
						return officeFragment;
					case 3:
						return mediaFragment;
					case 4:
						return peopleFragment;
					case 5:
						return toolFragment;
					case 6:
						return clothFragment;
					case 7:
						return foodFragment;
					default:
						return null;
				}
			} else if(PackageUtil.isAuAlriRexApp()) {
				if(position == 0) return styleFragment;
				if(position == 1) return beautyFragment;
			} else if(PackageUtil.isTapNailApp()) {
				if(position == 0) return nailFragment;
				if(position == 1) return beautyFragment;
			} else {
				if(position == 0) return groomFragment;
			}
			return oldFragment;
		}

		@Override
		public int getCount() {
			int count = 0;
			if(PackageUtil.isAuAlriRexApp() || PackageUtil.isTapNailApp()) {
				count = 3;
			} else if(PackageUtil.isTapGroomApp()) {
				count = 2;
			} else if(PackageUtil.isTapBizApp()) {
				count = 8;
			}
			return count;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if(PackageUtil.isTapBizApp()) {
				switch (position) {
					case 0:
						return getString(R.string.misc);
					case 1:
						return getString(R.string.business);
					case 2:
						return getString(R.string.office);
					case 3:
						return getString(R.string.media);
					case 4:
						return getString(R.string.people);
					case 5:
						return getString(R.string.tools);
					case 6:
						return getString(R.string.clothes);
					case 7:
						return getString(R.string.food);
					default:
						return null;
				}
			} else if(PackageUtil.isAuAlriRexApp()) {
				if(position == 0) return getString(R.string.hairdressing);
				if(position == 1) return getString(R.string.beauty);
			} else if(PackageUtil.isTapNailApp()) {
				if(position == 0) return getString(R.string.nail);
				if(position == 1) return getString(R.string.beauty);
			} else {
				if(position == 0) return getString(R.string.grooming);
			}
			return getString(R.string.old);
		}

		/**
		 * POSITION_NONE makes the pager treat every page as changed whenever the adapter is
		 * notified, so pages are rebuilt instead of kept.
		 */
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

	@Override
	protected void onPause()  {
		super.onPause();

	}

	/**
	 * Called with a palette swatch view; its colour is taken from a ColorDrawable background and
	 * is 0 for any other kind of background. The log masks off alpha, so 0xFFFF8800 prints as
	 * #FF8800. oldFragment is not updated since its icons draw no stroke.
	 */
	public void setColor(View view) {
		Drawable background = view.getBackground();		
		Integer color = 0;
		if(background instanceof ColorDrawable) {
		    color = ((ColorDrawable) background).getColor();
		}
		LogUtil.logDebugFormat(logTag, "pallete : %d %s", color, String.format("#%06X", (0xFFFFFF & color)));
		if(styleFragment != null) styleFragment.updateColor(color);
		if(nailFragment != null) nailFragment.updateColor(color);
		if(beautyFragment != null) beautyFragment.updateColor(color);
		if(groomFragment != null) groomFragment.updateColor(color);
		if(miscFragment != null) miscFragment.updateColor(color);
		if(bizFragment != null) bizFragment.updateColor(color);
		if(officeFragment != null) officeFragment.updateColor(color);
		if(mediaFragment != null) mediaFragment.updateColor(color);
		if(toolFragment != null) toolFragment.updateColor(color);
		if(peopleFragment != null) peopleFragment.updateColor(color);
		if(clothFragment != null) clothFragment.updateColor(color);
		if(foodFragment != null) foodFragment.updateColor(color);
	}
	
	/**
	 * The item view is the ImageView itself, so no inflation or child lookup is needed.
	 */
	public static class IconViewHolder extends RecyclerView.ViewHolder {
		public final ImageView icon;

		public IconViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView;
		}
	}
	
	public static class IconAdapter extends RecyclerView.Adapter<IconViewHolder> {
		private final List<Field> icons;
		private final Context context;
		private IconType iconType;
		/**
		 * Static, so the stroke colour is shared by every adapter instance: setting it on one grid
		 * changes it for all, and it survives across activity launches. The constructor seeds it
		 * from resources only while null or 0.
		 */
		private static Integer backgroundColor;
		
		public IconAdapter(Context context, List<Field> icons, IconType iconType) {
			this.context = context;
			this.icons = icons;
			this.iconType = iconType;
			if(backgroundColor == null || backgroundColor == 0) {
				backgroundColor = context.getResources().getColor(R.color.sm_bg_1);			
			}
		}
		
		/**
		 * Assigns the shared static field through this, then rebinds all rows so the new stroke
		 * colour is drawn at once.
		 */
		public void setBackgroundColor(Integer color) {
			this.backgroundColor = color;
			notifyDataSetChanged();
		}
		
		@Override
		public void onBindViewHolder(final IconViewHolder holder, final int position) {			
			LogUtil.logDebugFormat("IconAdapter", "onBind : %d %s", position, icons.get(position).getName());
			
			// The view's tag holds the icon name; both the click handler and the async bitmap
			// callback read it back.
			final String iconName = icons.get(position).getName();
			holder.icon.setTag(iconName);
			holder.icon.getWidth();
			// Decodes the bitmap off the main thread; the field is a static int on the drawable
			// class, so getInt(null) yields the resource id.
			new AsyncTask<Void, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Void... params) {
					try {
						int id  = icons.get(position).getInt(null);
						Bitmap decodedBitmap = BitmapFactory.decodeResource(context.getResources(), id);
						return decodedBitmap;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Bitmap bitmap) {
					super.onPostExecute(bitmap);
					// Rows are recycled, so by the time decoding finishes this view may already
					// show another icon; the bitmap is set only when the tag still matches the
					// name captured at bind time.
					if(iconName.equals(holder.icon.getTag())) holder.icon.setImageBitmap(bitmap);
				}
			}.execute();

			// Non-old icons get a rounded background with a stroke in the selected palette colour
			// and a fill of baseColor. For example, on a phone with density 2 the corner radius is
			// 20 px and the stroke 6 px; on a tablet the stroke is 10 px.
			if(iconType != IconType.ICON_TYPE_OLD) {
				// The cast depends on onCreateViewHolder having set a GradientDrawable for every
				// non-old type.
				GradientDrawable bgShape = (GradientDrawable) holder.icon.getBackground();
				bgShape.setCornerRadius(10f * BaseApplication.density);
				float strokeWidth = BaseApplication.tablet ? 5f : 3f;
				bgShape.setStroke((int) (strokeWidth * BaseApplication.density) , backgroundColor);
				bgShape.setColor(baseColor);
			}
		}
		
		@Override
		public IconViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			// The context is used as an Activity on click, so it must be the hosting activity.
			ImageView view = new ImageView(context);
			view.setAdjustViewBounds(true);
			if(iconType != IconType.ICON_TYPE_OLD) {
				view.setBackgroundDrawable(new GradientDrawable());
				// Padding of 8 dp on phones or 10 dp on tablets keeps the icon inside its stroked
				// border.
				int padding = (int) ((BaseApplication.tablet ? 10 : 8) * BaseApplication.density);
				view.setPadding(padding, padding, padding, padding);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LogUtil.logDebugFormat("IconAdapter", "clicked : %s", view.getTag());
					Intent i = new Intent();
					i.putExtra(EXTRA_ICON_NAME, (String) view.getTag());
					// Old icons return null for the colour so the caller can tell that no colour
					// was chosen.
					i.putExtra(EXTRA_ICON_COLOR, iconType == IconType.ICON_TYPE_OLD ? null : backgroundColor);
					((Activity) context).setResult(RESULT_OK, i);
					((Activity) context).finish();
				}
		    });
		    return new IconViewHolder(view);
		}
		
		@Override
		public int getItemCount() {
			return icons.size();
		}
	}
	
	/**
	 * Shows one category's icons; the category is read from the arguments on attach, or on create
	 * view if still unset.
	 */
	public static class IconGridFragment extends BaseFragment {
		
		IconAdapter adapter;
		IconType iconType;
		Context context;
		
		public IconGridFragment() {
            if (context == null) {
                context = getActivity();
            }
        }
		
		@Override
		public void onAttach(Context _context) {
			super.onAttach(_context);
			if(context == null) {
				context = getActivity();
			}
			Bundle arg = getArguments();
			if(arg != null && iconType == null) {
				iconType = (IconType) arg.getSerializable(ServiceMenuIconSelectActivity.ICON_TYPE_KEY);
				LogUtil.logDebugFormat("IconGridFragment", "getting iconType on onAttach iconType %s", iconType);				
			} else {
				LogUtil.logDebug("IconGridFragment", "bundle null");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			Bundle arg = getArguments();
			if(iconType == null && arg != null) {
				iconType = (IconType) arg.getSerializable("iconType");
			} else {
				LogUtil.logDebug("IconGridFragment", "bundle null");
			}
			// Falls back to getActivity() when context has not been set yet.
			final RecyclerView grid = new RecyclerView(context == null ? getActivity() : context);
			rootView = grid;
			grid.setHasFixedSize(true);
			
			// Tablets always use 7 columns; phones use 7 for the small old icons and 5 for the
			// others.
			if(BaseApplication.tablet) { 
				grid.setLayoutManager(new GridLayoutManager(context, 7));
			} else {
				grid.setLayoutManager(new GridLayoutManager(context, iconType == IconType.ICON_TYPE_OLD ? 7 : 5));
			}
			grid.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				    // Each side gets a 2 dp inset, so neighbouring icons end up 4 dp apart.
				    int offset = (int) (2 * BaseApplication.density); 
				    outRect.left = offset; 
				    outRect.right = offset; 
				    outRect.bottom = offset; 
				    outRect.top = offset;
				}
			});
			
			// get icons for this Type in background, set adapter
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					// The map is built only once per process, by the first fragment to get here,
					// and then reused by every other fragment and later launch.
					if(iconsByType == null) {
						iconsByType = new HashMap<IconType, List<Field>>();
						iconsByType.put(IconType.ICON_TYPE_STYLE, new ArrayList<Field>());
						iconsByType.put(IconType.ICON_TYPE_NAIL, new ArrayList<Field>());
						iconsByType.put(IconType.ICON_TYPE_BEAUTY, new ArrayList<Field>());
						iconsByType.put(IconType.ICON_TYPE_GROOM, new ArrayList<Field>());
						iconsByType.put(IconType.ICON_TYPE_OLD, new ArrayList<Field>());
						iconsByType.put(IconType.ICON_TYPE_MISC, new ArrayList<Field>());
						iconsByType.put(IconType.ICON_TYPE_BIZ, new ArrayList<Field>());
						iconsByType.put(IconType.ICON_TYPE_OFFICE, new ArrayList<Field>());
						iconsByType.put(IconType.ICON_TYPE_MEDIA, new ArrayList<Field>());
						iconsByType.put(IconType.ICON_TYPE_PEOPLE, new ArrayList<Field>());
						iconsByType.put(IconType.ICON_TYPE_TOOL, new ArrayList<Field>());
						iconsByType.put(IconType.ICON_TYPE_CLOTH, new ArrayList<Field>());
						iconsByType.put(IconType.ICON_TYPE_FOOD, new ArrayList<Field>());
						
						// Each drawable field is sorted by substrings of its name and variant
						// checks; the first matching branch wins, so a field goes into at most one
						// category and unmatched fields are dropped.
						for (Field field : net.branerel.R.drawable.class.getFields()) {
					        try {
					        	String fieldName = field.getName();
					        	LogUtil.logDebugFormat("IconGridFragment", "field : %s", fieldName); 
					        	if(PackageUtil.isAuAlriRexApp() && fieldName.contains("sm_style")) {
					        		iconsByType.get(IconType.ICON_TYPE_STYLE).add(field);
			        			} else if(PackageUtil.isTapNailApp() && fieldName.contains("sm_nail")) {
	        						iconsByType.get(IconType.ICON_TYPE_NAIL).add(field);
	        					} else if((PackageUtil.isAuAlriRexApp() || PackageUtil.isTapNailApp())
	        							&& fieldName.contains("sm_beauty")
	        							&& !(PackageUtil.isTapNailApp() && fieldName.contains("_55_"))) {
	        						// "_55_" beauty icons are left out in the nail app
	        						iconsByType.get(IconType.ICON_TYPE_BEAUTY).add(field);
	        					} else if(PackageUtil.isTapGroomApp() && fieldName.contains("sm_groom")) {
	        						iconsByType.get(IconType.ICON_TYPE_GROOM).add(field);
	        					} else if(!PackageUtil.isTapBizApp() && fieldName.contains("service_menu_icon")) {
	        						iconsByType.get(IconType.ICON_TYPE_OLD).add(field);
	        					} else if(PackageUtil.isTapBizApp() && fieldName.contains("sm_biz")) {
	        						iconsByType.get(IconType.ICON_TYPE_BIZ).add(field);
	        					} else if(PackageUtil.isTapBizApp() && fieldName.contains("sm_misc")) {
	        						iconsByType.get(IconType.ICON_TYPE_MISC).add(field);
	        					} else if(PackageUtil.isTapBizApp() && fieldName.contains("sm_office")) {
	        						iconsByType.get(IconType.ICON_TYPE_OFFICE).add(field);
	        					} else if(PackageUtil.isTapBizApp() && fieldName.contains("sm_media")) {
	        						iconsByType.get(IconType.ICON_TYPE_MEDIA).add(field);
	        					} else if(PackageUtil.isTapBizApp() && fieldName.contains("sm_ppl")) {
	        						iconsByType.get(IconType.ICON_TYPE_PEOPLE).add(field);
	        					} else if(PackageUtil.isTapBizApp() && fieldName.contains("sm_tool")) {
	        						iconsByType.get(IconType.ICON_TYPE_TOOL).add(field);
	        					} else if(PackageUtil.isTapBizApp() && fieldName.contains("sm_cloth")) {
	        						iconsByType.get(IconType.ICON_TYPE_CLOTH).add(field);
	        					} else if(PackageUtil.isTapBizApp() && fieldName.contains("sm_food")) {
	        						iconsByType.get(IconType.ICON_TYPE_FOOD).add(field);
	        					}
					        } catch (Exception e) {
					            e.printStackTrace();
					        }
					    }
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// The map has a list for every category, so this lookup is non-null for any
					// set iconType, though the list may be empty.
					List<Field> icons = iconsByType.get(iconType);
					adapter = new IconAdapter(context == null ? getActivity() : context, icons, iconType);
					grid.setAdapter(adapter);					
				}
			}.execute();
			return rootView;
		}
		
		/**
		 * Does nothing until onPostExecute has created the adapter, so a colour chosen before a
		 * grid finishes loading is still applied, because it lands in the shared static field.
		 */
		void updateColor(Integer color) {
			if(adapter != null) adapter.setBackgroundColor(color);
		}
	}
	
	/**
	 * Shared across every fragment; filled once by the first grid's background task and read by
	 * the rest.
	 */
	static Map<IconType, List<Field>> iconsByType;
	
	enum IconType {
		ICON_TYPE_STYLE, ICON_TYPE_NAIL, ICON_TYPE_BEAUTY, ICON_TYPE_GROOM, ICON_TYPE_OLD, ICON_TYPE_MISC, ICON_TYPE_BIZ, ICON_TYPE_OFFICE, ICON_TYPE_MEDIA,
		ICON_TYPE_PEOPLE, ICON_TYPE_TOOL, ICON_TYPE_CLOTH, ICON_TYPE_FOOD
	}

}
