/*
 * Builds the customer basic-info panel: a horizontal photo strip over a nested two-tab pager of
 * information and summary fragments. The customer comes from the hosting CustomerInfoActivity when
 * the view is created. On every resume the photos are rebuilt from the customer's bookings that
 * include a first photo, padded with placeholder entries to at least six cells. Each cell decodes
 * its local file to thumbnail size, and when the file is missing and Dropbox is linked it also
 * downloads the file in the background and swaps in the result.
 */
package au.com.alrirex.activity.customer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.dropbox.DropboxClient;
import app.dropbox.DropboxManager;
import app.ui2.BaseFragment;
import app.util.AppConstants;
import app.util.FormatUtil;
import app.util.ImageUtil;
import app.util.LogUtil;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import app.db.mgr.BookingMgr;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.alrirex.tapbiz.R;

public class CustomerInfoFragment extends BaseFragment {

    private Gallery photoGallery;
    private CustomerBasicInfoFragment informationFragment;
    private CustomerSummaryFragment dataFragment;
    /**
     * Null when there is no hosting activity or the activity is registering a new customer;
     * onResume then shows only placeholders.
     */
    private Customer customer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.logDebug("CustomerInfoFragment", "onCreateView");
        rootView = inflater.inflate(R.layout.customer_info_base, container, false);
        // Relies on the activity having finished onBeforeSetup, since its customerEntity field is
        // read rather than a fragment argument.
        CustomerInfoActivity activity = (CustomerInfoActivity)getActivity();
        if(activity != null) {
            customer = activity.customerEntity;
        }
        photoGallery = (Gallery)rootView.findViewById(R.id.gallery_customer_photo);
        informationFragment = new CustomerBasicInfoFragment();
        dataFragment = new CustomerSummaryFragment();

        // The pager lives inside this fragment, so its pages must be held by the child fragment
        // manager and not the activity's.
        FragmentManager fragmentManager = getChildFragmentManager();
        CustomerDetailPagerAdapter pagerAdapter = new CustomerDetailPagerAdapter(fragmentManager);
        ViewPager viewPager = (ViewPager)rootView.findViewById(R.id.view_pager_main2);
        PagerTabStrip pagerTabStrip = (PagerTabStrip)rootView.findViewById(R.id.pager_tab_strip2);
        pagerTabStrip.setTabIndicatorColor(getResources().getColor(R.color.pink_a400));
        pagerTabStrip.setDrawFullUnderline(true);
        viewPager.setAdapter(pagerAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same booking lookup as the rebook button but with true as the second argument;
        // only bookings with a non-empty first photo yield a thumbnail.
        List<Booking> completeServiceList = customer != null ? BookingMgr.findByCustomer(customer.getId(), true) : new ArrayList<Booking>();
        LogUtil.logDebug("CustomerInfoFragment", "complete service list size : " + completeServiceList.size());
        List<File> photos = new ArrayList<>();
        int realNum = 0;
        for(Booking booking : completeServiceList) {
            if(!FormatUtil.isEmpty(booking.getPhoto1())) {
                LogUtil.logDebug("CustomerInfoFragment", "photo exists : " + booking.getPhoto1());
                photos.add(new File(AppConstants.CUSTOMER_DIR, booking.getPhoto1()));
                realNum++;
            }
        }
        photoGallery.setAdapter(new PhotoGalleryAdapter(photos));

        // When no booking has a photo, every cell is a placeholder, and tapping one explains where
        // customer photos come from.
        if(realNum == 0) {
            photoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LogUtil.logDebug("CustomerInfoFragment", "gallery click");
                    showMessageRes(R.string.msg_customer_photo_from_sr);
                }
            });
        }
        // Preselects the third cell; the adapter always holds at least six entries, so index 2
        // always exists.
        photoGallery.setSelection(2);
    }

    class PhotoGalleryAdapter extends BaseAdapter {

        List<File> photos;
        Drawable emptyPhoto;
        /**
         * Width is 100 dp on tablets and 81 dp on phones, and the height is width * 4 / 3; at
         * density 2 a phone cell is 162 by 216 pixels.
         */
        int thumbnailSize = BaseApplication.tablet ? (int)(100 * BaseApplication.density) : (int)(81 * BaseApplication.density);//3:4

        PhotoGalleryAdapter(List<File> photos) {
            this.photos = photos;
            // Pads the list it is given, not a copy, with files named dummy; e.g. 2 real photos
            // gain 4 placeholders, while 7 photos gain none.
            int margin = Math.max(6 - photos.size(), 0);
            for(int i = 0 ; i < margin ; i++) {
                this.photos.add(new File("dummy"));
            }
            emptyPhoto = ContextCompat.getDrawable(getContext(), R.drawable.empty_photo);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            int padding = (int)(1 * BaseApplication.density);
            imageView.setPadding(padding, 0, padding, 0);
            // Width and height follow the 3:4 portrait ratio noted on thumbnailSize.
            imageView.setLayoutParams(new Gallery.LayoutParams(thumbnailSize, 4 * thumbnailSize / 3));
            LogUtil.logDebugFormat("CustomerInfoFragment", "gallery iv w : %d h %d", imageView.getLayoutParams().width, imageView.getLayoutParams().height);
            final File f = photos.get(position);
            // if photo does not exist, get from sync
            if(f.getName().equals("dummy")) {
                imageView.setImageDrawable(emptyPhoto);
            }else {
                // A missing file is fetched from /images/customer/ on Dropbox into the local
                // customer directory, and onPostExecute then sets this same view from the
                // downloaded copy.
                if (!f.exists() && DropboxManager.isLinked()) {
                    new AsyncTask<Void, Void, Bitmap>() {
                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            try {
                                // download from dropbox
                                String fileName = "/images/customer/" + f.getName();
                                DropboxManager.downloadFile(fileName, new File(AppConstants.CUSTOMER_DIR), DropboxClient.getClient());
                                // decode photo fitted to thumbnail size
                                Bitmap bitmap = ImageUtil.decodeFittedBitmap(f.getPath(), thumbnailSize, 4 * thumbnailSize / 3);
                                LogUtil.logDebugFormat("CustomerInfoFragment", "file downloaded from imageSync : %s", fileName);
                                return bitmap;
                            } catch (DbxException | IOException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            if (null != bitmap) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                imageView.setImageDrawable(emptyPhoto);
                            }
                        }
                    }.execute();
                }
                // Runs straight away even when a download was started, so a missing file shows the
                // placeholder until the background task replaces it.
                Bitmap bitmap = ImageUtil.decodeFittedBitmap(f.getPath(), thumbnailSize, 4 * thumbnailSize / 3);
                if (null != bitmap) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    imageView.setImageDrawable(emptyPhoto);
                }
            }
            return imageView;
        }
        @Override
        public int getCount() {
            return photos.size();
        }
        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Positions are the only identity cells have, since placeholders share one file name.
            return position;
        }
    }

    class CustomerDetailPagerAdapter extends FragmentPagerAdapter {
        CustomerDetailPagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }
        @Override
        public Fragment getItem(int position) {
            if(position == 0) return informationFragment;
            // Any position other than 0 returns the summary fragment; getCount keeps positions to
            // 0 and 1.
            return dataFragment;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0) return getString(R.string.information);
            return getString(R.string.data);
        }
        @Override
        public int getCount() {
            return 2;
        }
    }
}
