/*
 * Shows one booking's service record as an image fragment and an info fragment, side by side on
 * tablets or as two ViewPager pages on phones. The caller passes an array of booking ids and a
 * position; swipes on a completed record relaunch this activity on the neighbouring id. Records
 * not yet completed open in edit mode, and saving hands the work to both fragments before
 * returning to view mode. Checkout runs in CheckOutActivity, and its result refreshes the fee
 * shown. The static bitmaps on BaseApplication are cleared on finish, destroy and each button
 * exit.
 */
package au.com.alrirex.activity.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.db.mgr.BookingMgr;
import app.ui.AlertDialogBuilder;
import app.util.LogUtil;
import app.util.FontAwesomeDrawable;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.checkout.CheckOutActivity;
import au.com.alrirex.db.entity.Booking;

import java.util.Arrays;

import net.alrirex.tapbiz.R;

/**
 * Schedule(Calendar)画面から予約をタップした時、表示する Activity.
 */
public class ServiceRecordActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	/**
	 * Loaded by id in setupContent and read again from the database after checkout and after state
	 * restore. It is saved into the instance state as a Serializable.
	 */
	Booking booking;
	private int recordIds[];	// 遷移対象の予約IDの配列
	private int position;	// 対象の配列内のポジション
	private int selectedTabNo;

	/**
	 * Created only for completed records, so touch events are fed to it only then.
	 */
	private GestureDetector gestureDetector;

	// 画像 / 情報の Fragment
	private ServiceRecordImageFragment detailsFragment;
	private ServiceRecordInfoFragment infoFragment;

	// Single Pane用
	private ViewPager viewPager;
	private Button saveButton;
	private Button cancelButton;
	private Button deleteButton;
	private Button editButton;
	private Button checkOutButton;

	/**
	 * static field に値を保存しているので、Activity を閉じる時、必ずクリアする
	 */
	private void clearStaticBooking() {
		// Clearing these again after an earlier clear has no further effect, so each exit path can
		// call this.
		BaseApplication.logoBitmap = null;
		BaseApplication.placeholderBitmap = null;
	}

	private void saveChanges(boolean editMode) {
		// An invalid service selection stops the save with nothing written, and edit mode stays
		// on.
		if (!infoFragment.isServiceSelectionValid()) {
			return;
		}
		//  save
		detailsFragment.saveImages();
		infoFragment.saveChanges(editMode);
		setEditMode(false, false);
	}

	/**
	 * Setup Cancel / Undo & Edit / Completed button
	 */
	private void setEditMode(boolean editMode, boolean initialSetting) {
		saveButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// During initial setup the delete button stays hidden even in edit mode. The fragments are
		// not called, since this runs at the end of setupContent right after they are created.
		deleteButton.setVisibility(editMode && !initialSetting ? View.VISIBLE : View.GONE);
		editButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
		cancelButton.setText(getString(editMode ? R.string.cancel : R.string.return_str));
		// Check-out is offered only in view mode, and only while the booking has no fee.
		checkOutButton.setVisibility(editMode || booking.getFee() != null ? View.GONE : View.VISIBLE);

		// update icon too
		FontAwesomeDrawable.addIcon(cancelButton, editMode ? "fa-times" : "fa-undo");

		if (!initialSetting) {
			//  フラグメント設定
			detailsFragment.setEditMode(editMode);
			infoFragment.refreshServiceMenu(editMode);
		}
	}

	/**
	 * 前または次の施術レコードへ遷移する
	 */
	private void navigateRecord(int pos) {
		// A positive step moves to a higher index, which the swipe code treats as an older record.
		// This instance finishes and a new one starts with the same id array, so the back stack
		// does not grow.
		position = position + pos;
		Intent intent = new Intent(this, ServiceRecordActivity.class);
		intent.putExtra("treatmentRecordList", recordIds);
		intent.putExtra("position", position);
		intent.putExtra("selectedTabNo", selectedTabNo);
		finish();
		startActivity(intent);
		LogUtil.logDebug("ServiceRecordActivity", "start animation");
		// The slide animation's direction follows the sign of the step.
		if(pos > 0) {
			overridePendingTransition(com.fenvevo.identity.R.anim.slide_in_left, com.fenvevo.identity.R.anim.slide_out_right);
		} else {
			overridePendingTransition(com.fenvevo.identity.R.anim.slide_in_right, com.fenvevo.identity.R.anim.slide_out_left);
		}
		LogUtil.logDebug("ServiceRecordActivity", "finish animation");
	}

	@Override
	protected void setupContent() {
		setContentView(R.layout.service_record_main);

		// recordIds
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		recordIds = intent.getIntArrayExtra("treatmentRecordList");
		selectedTabNo = intent.getIntExtra("selectedTabNo", 0);

		LogUtil.logDebugFormat("ServiceRecordActivity", "ids : %s, position : %d", Arrays.toString(recordIds), position);

		// get booking
		if(recordIds != null && recordIds.length != 0) {
			booking = BookingMgr.getBookingById(recordIds[position]);
			LogUtil.logDebug("ServiceRecordActivity", "bookList not null -> position : " + position);
		} else {
			LogUtil.logDebug("ServiceRecordActivity", "initial booking entity null");
			finish();
			return;
		}

		// buttons
		saveButton = (Button)findViewById(R.id.button_save);
		cancelButton = (Button)findViewById(R.id.button_cancel);
		deleteButton = (Button)findViewById(R.id.button_delete);
		editButton = (Button)findViewById(R.id.button_edit);
		checkOutButton = (Button)findViewById(R.id.button_check_out);
		// Multiplying by white keeps the background colours, and the added value shifts them
		// toward red, tinting the check-out button.
		checkOutButton.getBackground().setColorFilter(new LightingColorFilter(Color.WHITE, 0xffaa0000));

		// edit mode
		final boolean startEditing = !booking.isServiceCompleteFlg();
		if(startEditing) {
			// 未施術の場合は、
			// 削除Button非表示
			deleteButton.setVisibility(View.GONE);
		} else {
			//Gestureの設定
			gestureDetector = new GestureDetector(this, this);
		}

		//  既にControl Paymentされている場合は、Checkoutボタンは無視する
		if(booking.getFee() != null) {
			checkOutButton.setVisibility(View.GONE);
		}

		// setup dual-pane / single pane
		detailsFragment = new ServiceRecordImageFragment();
		infoFragment = new ServiceRecordInfoFragment();

		// Pass booking object to {@link ServiceRecordImageFragment}
		Bundle bundle = new Bundle();
		// Only the image fragment receives the booking through its arguments.
		bundle.putSerializable("bookingObj", booking);
		detailsFragment.setArguments(bundle);

		// On tablets each fragment goes into its own container. On phones the pager adapter hands
		// out these same two instances as pages 0 and 1.
		if(BaseApplication.tablet) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.service_record_image, detailsFragment);
			ft.replace(R.id.service_record_info, infoFragment);
			ft.commit();
			LogUtil.logDebug("ServiceRecordActivity", "fragment transaction commint");
		} else {
			ServiceRecordPagerAdapter pagerAdapter = new ServiceRecordPagerAdapter(getSupportFragmentManager());
			viewPager = (ViewPager)findViewById(R.id.view_pager_main);
			PagerTabStrip tabStrip = (PagerTabStrip)findViewById(R.id.pager_tab_strip);
			tabStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
			tabStrip.setDrawFullUnderline(true);
			viewPager.setAdapter(pagerAdapter);
		}

		// setup buttons
		// save
		saveButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// 画面の保存を行う
				saveChanges(startEditing);
				clearStaticBooking();
			}
		});
		// back / undo & cancel
		cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// 既に登録済の場合は、編集状態をキャンセルする
				if (booking.isServiceCompleteFlg() && isEditButtonHidden()) {
					setEditMode(false, false);
				} else {
					finish();
				}
				clearStaticBooking();
			}
		});
		// delete
		deleteButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {

				// 支払済みの場合は、削除はできない
				if(booking.getPaymentId() != null) {
					showError(getString(R.string.msg_can_not_delete_parent_record_as_child_record_exists, getString(R.string.service_record), getString(R.string.payment_data)));
					return;
				}
				AlertDialog.Builder builder = new AlertDialogBuilder(ServiceRecordActivity.this);
				builder.setMessage(ServiceRecordActivity.this.getString(R.string.msg_confirmation_delete, getString(R.string.service_record)));
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						//  book object削除
						BookingMgr.deleteBooking(booking);

						Toast.makeText(ServiceRecordActivity.this, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
						//  予約の削除完了を返す
						setResult(1, new Intent().putExtra("booking", booking));
						finish();
						clearStaticBooking();
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// No action
					}
				});
				builder.create().show();
			}
		});

		checkOutButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ServiceRecordActivity.this, CheckOutActivity.class);
				intent.putExtra("booking", booking);
				// Request code 99 is matched in onActivityResult.
				ServiceRecordActivity.this.startActivityForResult(intent, 99);
			}
		});

		editButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view) {
				setEditMode(true, false);
			}
		});

		// Service未登録の場合だけ編集モード
		setEditMode(startEditing, true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Events reach the detector here before child views can consume them, so swipes are also
		// seen over the fragments.
		if(gestureDetector != null) {
			gestureDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void finish() {
		super.finish();
		clearStaticBooking();
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent data) {
		LogUtil.logDebugFormat("ServiceRecordActivity", "onActivityResult reqCode %d", reqCode);
		super.onActivityResult(reqCode, resCode, data);

		// CheckOut完了時
		if(reqCode == 99 && resCode == Activity.RESULT_OK) {
			//  保存されたFeeを取得
			booking = BookingMgr.getBookingById(booking.getId());
			infoFragment.showFee(booking.getFee());

			if(booking.getFee() != null) {
				checkOutButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onBeforeSetup() {
		setTitle(R.string.service_record);
	}

	@Override
	protected void onDestroy() {
		LogUtil.logDebugFormat("ServiceRecordActivity", "onDestory %b", isOrientationMatched());
		super.onDestroy();
		clearStaticBooking();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			// 未施術の場合は、処理対象外
			// special bookingも処理対象外
			if (booking.isServiceCompleteFlg() && !booking.isSpecialBooking() && !isEditButtonHidden()) {
				LogUtil.logDebug("ServiceRecordActivity", "onFling : abs(x1-x2) : " + Math.abs(e1.getX()
						- e2.getX()) + " abs(Velocity) : " + Math.abs(velocityX));

				// A left swipe needs a horizontal travel greater than BaseApplication.pixelSize
				// and a speed above 120; for example, a drag from x 500 to x 100 at speed 800
				// qualifies when 400 exceeds pixelSize. On phones, a left swipe goes to the newer
				// record only from the info page (item 1), and a right swipe to the older record
				// only from the image page (item 0). On tablets viewPager is null, so both
				// directions always navigate.
				if (!(e1.getX() - e2.getX() > BaseApplication.pixelSize && Math.abs(velocityX) > 120) || (viewPager != null && viewPager.getCurrentItem() != 1)) {
					// 前回出張分に戻る
					if (e2.getX() - e1.getX() > BaseApplication.pixelSize && Math.abs(velocityX) > 120) {
						if (viewPager != null && viewPager.getCurrentItem() != 0)
							return false;
						// The last index is the oldest record, so no older step exists.
						if (position == (recordIds.length - 1))
							Toast.makeText(this, R.string.msg_no_older_record, Toast.LENGTH_SHORT).show();
						else
							navigateRecord(1);
					}
				} else {
					// 次回来店分を見る
					if (position == 0)
						Toast.makeText(this, R.string.msg_no_newer_record, Toast.LENGTH_SHORT).show();
					else
						navigateRecord(-1);
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// no action
	}

	@Override
	protected void onPause() {
		LogUtil.logDebug("ServiceRecordActivity", "onPause");
		super.onPause();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// no action
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (booking == null) {
			// If booking was not set during setup, it comes from the saved state. Either way it is
			// then reloaded by id, so the screen matches the database.
			booking = (Booking) savedInstanceState.get("bookingEntity");
		}
		LogUtil.logDebugFormat("ServiceRecordActivity", "onRestoreInstanceState booking null? %b", booking == null);
		if(booking != null) {
			booking = BookingMgr.getBookingById(booking.getId());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.logDebug("ServiceRecordActivity", "onSavedInstanceState");
		super.onSaveInstanceState(outState);
		outState.putSerializable("bookingEntity", booking);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * EditButton が非表示の場合に編集モードかを判別する
	 */
	private boolean isEditButtonHidden() {
		// setEditMode hides the edit button exactly when edit mode is on, so this also serves as
		// the edit-mode test.
		return editButton.getVisibility() == View.GONE;
	}

	/**
	 * Fragmentの切り替え
	 */
	class ServiceRecordPagerAdapter extends FragmentStatePagerAdapter {

		public ServiceRecordPagerAdapter(FragmentManager fm) {
			// The value 1 is the androidx pager behaviour that resumes only the current page's
			// fragment.
			super(fm, 1);
		}

		@Override
		public int getCount() {
			return 2; // Num of fragments.
		}

		@Override
		public Fragment getItem(int position) {

			// return fragment according to the position
			if (position == 0) {
				return detailsFragment;
			}else {
				return infoFragment;
			}
		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no pager state, so the pages always come from the two fragments
			// held by this activity.
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// return title to display
			if (position == 0) {
				return getString(R.string.image);
			}
			return getString(R.string.information);
		}
	}	
}
