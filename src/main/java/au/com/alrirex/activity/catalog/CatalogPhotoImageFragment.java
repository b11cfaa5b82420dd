/*
 * Shows the three photo slots of a HairStyle and edits them. In edit mode, tapping a slot records
 * its view id in pendingPhotoId and opens one of two sources. The first asks for storage
 * permission, then opens the system picker, and uCrop crops the result to 3:4. The second opens
 * PhotoSelectActivity. onActivityResult puts a scaled bitmap into that slot, shows its trash icon
 * and sets its changed flag, while a trash tap resets the slot to the placeholder and hides the
 * icon. savePendingChanges turns these flags and icon states into file deletes, JPEG writes,
 * uploads and new names on the entity. Slot files missing locally are downloaded and drawn when
 * onFileDownloaded fires.
 */
package au.com.alrirex.activity.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.yalantis.ucrop.UCrop;

import app.ui2.BaseFragment;
import app.util.AppConstants;
import app.util.DisplaySizeUtil;
import app.util.FormatUtil;
import app.util.ImageSyncUtil;
import app.util.ImageUtil;
import app.util.LogUtil;

import au.com.alrirex.db.entity.HairStyle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.alrirex.tapbiz.R;

public class CatalogPhotoImageFragment extends BaseFragment implements ImageSyncUtil.SyncListener {

	// image views
	ImageView photoView1, photoView2, photoView3;

	// trash buttons
	ImageView trashView1, trashView2, trashView3;

	// photo tag text for edit mode
	TextView hintText1, hintText2, hintText3;

	// album select button
	MaterialButtonToggleGroup modeToggleGroup;

    ActivityResultLauncher<Intent> pickImageLauncher;

	// image change flag
	boolean photo1Changed = false;
	boolean photo2Changed = false;
	boolean photo3Changed = false;

	/**
	 * View id of the slot last tapped in edit mode; onActivityResult looks it up in rootView to
	 * decide which slot receives the new image.
	 */
	int pendingPhotoId;
	/**
	 * Filled from the hosting CatalogPhotoDetailActivity by whichever of onAttach, onCreateView,
	 * onActivityCreated or savePendingChanges runs while it is still null.
	 */
	HairStyle catalogPhoto;
	
	View.OnClickListener photoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
            pendingPhotoId = v.getId();
            // The photo toggle goes through the permission helper to the device picker. Any other
            // choice opens PhotoSelectActivity under request code 101, which onActivityResult
            // recognises.
            if (modeToggleGroup.getCheckedButtonId() == R.id.toggle_photo) {
                CatalogPhotoPermissions.requestPhotoPermission(CatalogPhotoImageFragment.this);
            } else {
			    Intent intent = new Intent();
                intent.setClass(getActivity(), PhotoSelectActivity.class);
			    startActivityForResult(intent, 101);
            }
		}
	};

	//called on trash icon - when replace or delete image
	View.OnClickListener trashClickListener = new View.OnClickListener() {

		// Relies on the layout nesting: the trash icon's parent frame holds the slot's image as
		// its first child. The hidden icon is what savePendingChanges later reads as an emptied
		// slot.
		@Override
		public void onClick(View v) {
			// remove original hair style
			FrameLayout frame = (FrameLayout) v.getParent();
			((ImageView) frame.getChildAt(0)).setImageResource(R.drawable.empty_catalog);

			// hide trash can
			v.setVisibility(View.GONE);

			// set flag
			if (frame.getId() == R.id.FrameLayoutPhoto1) {
				photo1Changed = true;
			}
			if (frame.getId() == R.id.FrameLayoutPhoto2) {
				photo2Changed = true;
			}
			if (frame.getId() == R.id.FrameLayoutPhoto3) {
				photo3Changed = true;
			}
		}
	};

	/**
	 * Returns the file name stored in the entity, or null on I/O failure. The name is the time, to
	 * the millisecond, and the slot (1, 2 or 3).
	 */
	private String savePhotoToFile(ImageView photoView) {
		
		// The cast assumes the slot holds a bitmap, as set by setImageBitmap in onActivityResult
		// or loadPhotoInto.
		BitmapDrawable drawable = (BitmapDrawable) photoView.getDrawable();
		Bitmap image = drawable.getBitmap();

		// filename
		int imageSeq = 0;
		// Any view other than photo1 or photo2 is numbered 3.
		if(photoView.getId() == R.id.photo1) {
			imageSeq = 1;
		} else if(photoView.getId() == R.id.photo2) {
			imageSeq = 2;			
		} else {
			imageSeq = 3;						
		}
		String tmpFilename = ImageUtil.buildIndexedFileName(imageSeq, ImageUtil.ImageFormat.JPG);

		// target file
		File photoFile = new File(AppConstants.CATALOG_DIR, tmpFilename);

		OutputStream os = null;
		try {
			// save cropped bitmap to the file
			// create folder if not exist
			File dir = new File(AppConstants.CATALOG_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
				LogUtil.logDebug("CatalogPhotoImageFragment", dir.toString() + " create");
			}

			// createNewFile returns false when the name already exists. In that case nothing is
			// written, no upload starts, and the name is still returned.
			if (photoFile.createNewFile()) {
				os = new FileOutputStream(photoFile);

				if (image != null) {
					image.compress(Bitmap.CompressFormat.JPEG, 100, os);
				}
			}
		} catch (IOException e) {
			LogUtil.logWarningWithThrowable("CatalogPhotoImageFragment", e);
			return null;
		} finally {
			// The upload sits inside this null check, so it runs only after a stream was opened on
			// the new file, and only once that stream is closed.
			if (os != null) {
				try {
					os.close();
				} catch (Throwable t) {
					// ignore
				}
				// upload image to server
                ImageSyncUtil.uploadImage(photoFile, ImageSyncUtil.SyncTarget.SYNC_TARGET_CATALOG);
			}
		}
		return tmpFilename;
	}

    /**
     * Callbacks for CatalogPhotoPermissions: this one continues to the picker once permission is
     * held, and the next one reports a denial.
     */
    void onPickRequested() {
        launchImagePicker();
    }

    void showPermissionDenied() {
        Toast.makeText(getActivity(), getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
    }

    private void launchImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
        pickImageLauncher.launch(intent);
    }

    /**
     * Used outside edit mode. A slot with a stored name opens a zoom dialog on its file, and an
     * empty slot has its click listener removed.
     */
    private void bindPhotoClick(ImageView photoView, String photo) {
        if (FormatUtil.isEmpty(photo)) {
            photoView.setOnClickListener(null);
            return;
        }
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUtil.createZoomDialog(getActivity(), new File(AppConstants.CATALOG_DIR, photo)).show();
            }
        });
    }

    /**
     * An empty name shows the placeholder. A name whose file is absent leaves the view as it is
     * and, if requested, starts a download with this fragment as listener. onFileDownloaded calls
     * back here with downloadIfMissing false, so a finished download is not requested again.
     */
    private void loadPhotoInto(ImageView photoView, String photo, boolean downloadIfMissing) {
        if (FormatUtil.isEmpty(photo)) {
            photoView.setImageResource(R.drawable.empty_catalog);
            return;
        }
        File file = new File(AppConstants.CATALOG_DIR, photo);
        if (!file.exists()) {
            if (downloadIfMissing) {
                LogUtil.logDebugFormat("CatalogPhotoImageFragment", "image file not exists : %s", file.getName());
                ImageSyncUtil.downloadImage(file.getName(), ImageSyncUtil.SyncTarget.SYNC_TARGET_CATALOG, this);
            }
            return;
        }
        LogUtil.logDebug("CatalogPhotoImageFragment", "width frame : " + ((FrameLayout) photoView1.getParent()).getWidth() + " image : " + photoView1.getWidth() + " param : " + ((FrameLayout) photoView1.getParent()).getLayoutParams().width);
        // Decodes to fit the frame's layout-param width and height rather than the view's measured
        // size.
        photoView.setImageBitmap(
                ImageUtil.decodeFittedBitmap(file.getPath(), ((FrameLayout) photoView.getParent()).getLayoutParams().width,
                        ((FrameLayout) photoView.getParent()).getLayoutParams().height));
    }

    private void startCrop(Uri sourceUri) {
        // The crop always writes to the same cache file, so each crop replaces the last. uCrop
        // answers this fragment's onActivityResult with UCrop.REQUEST_CROP, which reads that file
        // back.
        UCrop.of(sourceUri, Uri.fromFile(createCropFile()))
                .withAspectRatio(3, 4)
                .start(getActivity(), this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (catalogPhoto == null) {
            catalogPhoto = ((CatalogPhotoDetailActivity) context).catalogPhoto;
        }
        // The Activity Result API requires registration before the fragment is created, and attach
        // comes before that. A cancelled pick has null data and starts no crop.
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getData() == null) {
                            return;
                        }
                        startCrop(result.getData().getData());
                    }
                });
    }

	/**
	 * Returns false, changing nothing, while slot 1 shows no trash icon. For each changed slot the
	 * old file is deleted first, and a failed delete is only logged. The slot is then either
	 * cleared or saved to a new file, and that file's name is stored on the entity; the name can
	 * be null after an I/O failure.
	 */
	boolean savePendingChanges() {
        if (catalogPhoto == null) {
            catalogPhoto = ((CatalogPhotoDetailActivity) getActivity()).catalogPhoto;
        }

        LogUtil.logDebug("CatalogPhotoImageFragment", "visibility : " + Integer.toString(trashView1.getVisibility()));
		if (trashView1.getVisibility() == View.GONE) { // must be first one
			showMessageRes(R.string.msg_mandate_main_photo);
			return false;
		}

		if (photo1Changed) {
			LogUtil.logDebug("CatalogPhotoImageFragment", "photo1 was changed");
			// delete
			if (!FormatUtil.isEmpty(catalogPhoto.getPhoto1())) {
				LogUtil.logDebug("CatalogPhotoImageFragment", "deleting : " + catalogPhoto.getPhoto1());
				File src = new File(AppConstants.CATALOG_DIR, catalogPhoto.getPhoto1());
				if (!src.delete()) {
					LogUtil.logError("CatalogPhotoImageFragment", "can not delete file : " + catalogPhoto.getPhoto1());
				}
			}

			// if trash visibility is gone, no need to save image
			if (trashView1.getVisibility() == View.GONE) {
				catalogPhoto.setPhoto1(null);
			} else { // save to file and set file name
				catalogPhoto.setPhoto1(savePhotoToFile(photoView1));
			}
		}

		// photo2
		if (photo2Changed) {
			// delete
			if (!FormatUtil.isEmpty(catalogPhoto.getPhoto2())) {
				File src = new File(AppConstants.CATALOG_DIR, catalogPhoto.getPhoto2());
				if (!src.delete()) {
					LogUtil.logError("CatalogPhotoImageFragment", "can not delete file : " + catalogPhoto.getPhoto2());
				}
			}
			// A hidden trash icon means the user emptied this slot.
			if (trashView2.getVisibility() == View.GONE) {
				catalogPhoto.setPhoto2(null);
			} else {
				catalogPhoto.setPhoto2(savePhotoToFile(photoView2));
			}
		}

		// photo3
		if (photo3Changed) {
			// delete
			if (!FormatUtil.isEmpty(catalogPhoto.getPhoto3())) {
				File src = new File(AppConstants.CATALOG_DIR, catalogPhoto.getPhoto3());
				if (!src.delete()) {
					LogUtil.logError("CatalogPhotoImageFragment", "can not delete file : " + catalogPhoto.getPhoto3());
				}
			}
			if (trashView3.getVisibility() == View.GONE) {
				catalogPhoto.setPhoto3(null);
			} else {

				catalogPhoto.setPhoto3(savePhotoToFile(photoView3));
			}
		}
		return true;
	}

	/**
	 * With no entity each slot gets the placeholder; otherwise files missing on disk are fetched
	 * through loadPhotoInto.
	 */
	void refreshPhotos() {
		loadPhoto(photoView1, catalogPhoto != null ? catalogPhoto.getPhoto1() : null);
		loadPhoto(photoView2, catalogPhoto != null ? catalogPhoto.getPhoto2() : null);
		loadPhoto(photoView3, catalogPhoto != null ? catalogPhoto.getPhoto3() : null);
	}

	/**
	 * Turning edit mode on shows the hints and the source toggle, shows a trash icon only for
	 * slots with a stored name, and routes taps to the picker. Turning it off restores zoom taps
	 * and clears all three changed flags, so edits not saved by then are ignored by
	 * savePendingChanges. The off branch reads catalogPhoto directly; onActivityCreated passes
	 * false only when it is non-null.
	 */
	void setEditMode(boolean enable) {
		hintText1.setVisibility(enable ? View.VISIBLE : View.GONE);
		hintText2.setVisibility(enable ? View.VISIBLE : View.GONE);
		hintText3.setVisibility(enable ? View.VISIBLE : View.GONE);

		trashView1.setVisibility(catalogPhoto != null && enable
				&& !FormatUtil.isEmpty(catalogPhoto.getPhoto1()) ? View.VISIBLE : View.GONE);
		trashView2.setVisibility(catalogPhoto != null && enable
				&& !FormatUtil.isEmpty(catalogPhoto.getPhoto2()) ? View.VISIBLE : View.GONE);
		trashView3.setVisibility(catalogPhoto != null && enable
				&& !FormatUtil.isEmpty(catalogPhoto.getPhoto3()) ? View.VISIBLE : View.GONE);

		modeToggleGroup.setVisibility(enable ? View.VISIBLE : View.GONE);

		if (enable) {
			photoView1.setOnClickListener(photoClickListener);
			photoView2.setOnClickListener(photoClickListener);
			photoView3.setOnClickListener(photoClickListener);
		} else {
			bindPhotoClick(photoView1, catalogPhoto.getPhoto1());
			bindPhotoClick(photoView2, catalogPhoto.getPhoto2());
			bindPhotoClick(photoView3, catalogPhoto.getPhoto3());
			photo1Changed = false;
			photo2Changed = false;
			photo3Changed = false;
		}
	}

	@Override
	public void onFileDownloaded(File file) {
		if (file != null && file.getName() != null) {
			if (file.getName().equals(catalogPhoto.getPhoto1())) {
				loadPhotoInto(photoView1, file.getName(), false);
			} else if (file.getName().equals(catalogPhoto.getPhoto2())) {
				loadPhotoInto(photoView2, file.getName(), false);
			} else if (file.getName().equals(catalogPhoto.getPhoto3())) {
				loadPhotoInto(photoView3, file.getName(), false);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogUtil.logDebug("CatalogPhotoImageFragment", "onActivityCreated");

        // The activity's entity is used first; the "catalogPhotoObj" argument is read only when
        // that is still null.
        if (catalogPhoto == null) {
            catalogPhoto = ((CatalogPhotoDetailActivity) getActivity()).catalogPhoto;
        }

		// fall back to the photo passed in the arguments
		if (catalogPhoto == null && getArguments() != null) {
			LogUtil.logDebug("CatalogPhotoImageFragment", "get cp  from bundle");
			catalogPhoto = (HairStyle) getArguments().getSerializable("catalogPhotoObj");
		}

		// set images
		refreshPhotos();

		// change to edit mode if new
		setEditMode(catalogPhoto == null);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String path = null;

		// Only successful crop results and PhotoSelectActivity results (101) are handled. A crop's
		// path is the fixed cache file, and the selector returns its path in the "imageFilePath"
		// extra.
		if (resultCode == Activity.RESULT_OK
				&& (requestCode == UCrop.REQUEST_CROP || requestCode == 101)) {
			if (requestCode == UCrop.REQUEST_CROP) {
			    path = createCropFile().getPath();
			} else if (requestCode == 101) {
                path = (String)data.getSerializableExtra("imageFilePath");
            }

			if (FormatUtil.isEmpty(path)) {
				showMessageRes(R.string.msg_can_not_set_selected_photo);
				return;
			}

			// Each failure shows the same message and leaves the slot unchanged: an empty path, no
			// view for pendingPhotoId, or a bitmap that fails to decode.
			ImageView photoSetView = (ImageView)rootView.findViewById(pendingPhotoId);
			if (photoSetView == null) {
				showMessageRes(R.string.msg_can_not_set_selected_photo);
				return;
			}

			Bitmap scaledBitmap = ImageUtil.decodeScaledBitmap(
                    path, 640);
			if (scaledBitmap == null) {
				showMessageRes(R.string.msg_can_not_set_selected_photo);
				return;
			}

			// scaledBitmap may need rotation
            if (scaledBitmap.getWidth() > scaledBitmap.getHeight()) {
                LogUtil.logDebugFormat("CatalogPhotoImageFragment",
                        "need rotation : width %d height %d",
                        scaledBitmap.getWidth(), scaledBitmap.getHeight());
                int rotate = ImageUtil.getExifRotation(new File(path));
                if (rotate != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(rotate);
                    scaledBitmap =
                            Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(),
                                    scaledBitmap.getHeight(), m, true);
                }
            }

			photoSetView.setImageBitmap(scaledBitmap);

			// The visible trash icon marks the slot as filled for savePendingChanges, and the flag
			// makes it write a new file.
			if (pendingPhotoId == R.id.photo1) {
				LogUtil.logDebug("CatalogPhotoImageFragment", "enabling phot1ChangeFlg,,,,");
				photo1Changed = true;
				trashView1.setVisibility(View.VISIBLE);
			} else if (pendingPhotoId == R.id.photo2) {
				photo2Changed = true;
				trashView2.setVisibility(View.VISIBLE);
			} else if (pendingPhotoId == R.id.photo3) {
				photo3Changed = true;
				trashView3.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LogUtil.logDebug("CatalogPhotoImageFragment", "onCreateView");
		rootView = inflater.inflate(R.layout.catalog_photo_detail_image_fragment, container, false);

		if (catalogPhoto == null) {
			catalogPhoto = ((CatalogPhotoDetailActivity) getActivity()).catalogPhoto;
		}

		// resize picture frame
		DisplaySizeUtil.adjustPhotoFrames(rootView);

		photoView1 = (ImageView) rootView.findViewById(R.id.photo1);
		photoView2 = (ImageView) rootView.findViewById(R.id.photo2);
		photoView3 = (ImageView) rootView.findViewById(R.id.photo3);

		// trash buttons
		trashView1 = (ImageView) rootView.findViewById(R.id.trash_photo1);
		trashView2 = (ImageView) rootView.findViewById(R.id.trash_photo2);
		trashView3 = (ImageView) rootView.findViewById(R.id.trash_photo3);
		// All three icons share one listener, which tells them apart by their parent frame's id.
		trashView1.setOnClickListener(trashClickListener);
		trashView2.setOnClickListener(trashClickListener);
		trashView3.setOnClickListener(trashClickListener);

		// photo tag text for edit mode
		hintText1 = (TextView) rootView.findViewById(R.id.clickPhotoText1);
		hintText2 = (TextView) rootView.findViewById(R.id.clickPhotoText2);
		hintText3 = (TextView) rootView.findViewById(R.id.clickPhotoText3);

		modeToggleGroup = rootView.findViewById(R.id.image_mode_segment);

		return rootView;
	}

    /**
     * A fixed name in the app cache directory, used both as uCrop's output and as the path read
     * back in onActivityResult.
     */
    private File createCropFile() {
        return new File(getActivity().getCacheDir(), "cropped");
    }

	@Override
	public void onSyncFinished(boolean isSuccess) {
		// nothing to do here
	}

	private void loadPhoto(ImageView imageView, String filename) {
		loadPhotoInto(imageView, filename, true);
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The helper acts only on request code 0, the code it requests with.
        CatalogPhotoPermissions.onPermissionResult(this, requestCode, grantResults);
    }
	
}
