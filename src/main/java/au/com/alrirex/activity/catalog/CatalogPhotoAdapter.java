package au.com.alrirex.activity.catalog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.HairStyle;

import app.ui.LazyImageLoader;

import java.util.List;

/**
 * Square photo cells for the catalog grid, or for the customer photo picker whose items carry only
 * a customer photo name in photo1. Each cell reports taps to the context, a CatalogImageListener.
 * While the grid is in drag mode new cells shake like the ones already shown.
 */
public class CatalogPhotoAdapter extends BaseAdapter {

	private final Context context;
	private final LazyImageLoader imageLoader;
	private List<HairStyle> items;
	private boolean animationEnabled;

	public CatalogPhotoAdapter(Context context, List<HairStyle> items) {
		this.context = context;
		this.items = items;
		this.imageLoader = new LazyImageLoader(context instanceof PhotoSelectActivity
				? LazyImageLoader.ImageType.ImageTypeCustomerForCatalog : LazyImageLoader.ImageType.ImageTypeCatalog, context);
	}

	/**
	 * Also called after the column count changes, so cached thumbnails of the old size are dropped.
	 */
	public void setItems(List<HairStyle> items) {
		this.items = items;
		imageLoader.clearCache();
		notifyDataSetChanged();
	}

	public void setAnimationEnabled(boolean enabled) {
		animationEnabled = enabled;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public HairStyle getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CatalogImageView view = (CatalogImageView) convertView;
		if (view == null) {
			view = new CatalogImageView((CatalogImageView.CatalogImageListener) context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		HairStyle photo = items.get(position);
		view.setCatalogPhoto(photo);
		// the grid's drag uses the tag as the clip label
		view.setTag(photo.getPhoto1());
		imageLoader.setThumbnailSize(BaseApplication.screenWidth / ((GridView) parent).getNumColumns());
		imageLoader.loadImage(photo.getPhoto1(), view);
		if (parent instanceof CatalogPhotoGridView) {
			((CatalogPhotoGridView) parent).setItemShaking(view, animationEnabled);
		}
		return view;
	}
}
