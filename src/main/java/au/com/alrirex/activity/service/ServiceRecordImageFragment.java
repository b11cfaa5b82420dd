/*
 * Lets the user attach up to three photos and two drawings to a booking during a service, then
 * writes them to disk and queues them for upload. Photos come from the camera or the gallery and
 * pass through a 3:4 crop, and each result is held as a bitmap per slot. Drawings come from
 * PainterActivity and live in BaseApplication's static logoBitmap and placeholderBitmap. Each
 * slot's trash icon visibility doubles as its state, which saveImages reads to decide whether to
 * delete, keep or write each file.
 */
package au.com.alrirex.activity.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.service.drawing.PainterActivity;
import au.com.alrirex.db.entity.Booking;

import app.ui2.BaseFragment;
import app.ui.WidgetUtil;
import app.util.AppConstants;
import app.util.LogUtil;
import app.util.DisplaySizeUtil;
import app.util.FormatUtil;
import app.util.ImageSyncUtil;
import app.util.ImageUtil;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.alrirex.tapbiz.R;

/**
 * This class handles taking photo and drawing during service
 */
public class ServiceRecordImageFragment extends BaseFragment implements ImageSyncUtil.SyncListener {

    /**
     * Booking whose photo and drawing file names are shown here and rewritten by saveImages. It is
     * taken from the hosting ServiceRecordActivity, with the "bookingObj" argument as a fallback
     * in onActivityCreated.
     */
    private Booking booking;

    /**
     * Set from the tapped view's id in PhotoClickListener. onActivityResult reads it to choose
     * which view, bitmap field and trash icon receive the cropped photo.
     */
    private int currentPhotoId;

    // view
    private ImageView photoView1, photoView2, photoView3;
    private ImageView drawingView1, drawingView2;
    private ImageView trashPhoto1, trashPhoto2, trashPhoto3;
    private ImageView trashDrawing1, trashDrawing2;
    private TextView clickPhotoText1, clickPhotoText2, clickPhotoText3;
    private MaterialButtonToggleGroup modeToggle;

    // image bitmap
    private Bitmap photoBitmap1, photoBitmap2, photoBitmap3;

    /**
     * Matched in onActivityResult to send the captured image on to the crop screen. It is kept
     * apart from code 1, which the painter screen uses, and from UCrop.REQUEST_CROP.
     */
    private final int REQUEST_CODE_CAMERA = 5015;

    // for drawing
    private int selectedDrawingId;

    // empty drawable for photo & drawing
    private Drawable emptyDrawingDrawable, emptyPhotoDrawable;

    // dialog for image zoom
    private Dialog imageDialog;

    /**
     * Registered in onAttach because registration has to happen before the fragment starts. The
     * picked content URI goes straight to startCrop, and a result that carries no data intent is
     * ignored.
     */
    ActivityResultLauncher<Intent> pickImageLauncher;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The context is cast to ServiceRecordActivity, so this fragment can only be attached to
        // that activity. onCreateView and onActivityCreated read booking from the activity again
        // regardless of this check.
        if (booking == null) {
            booking = ((ServiceRecordActivity) context).booking;
        }

        pickImageLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getData() != null) {
                        startCrop(result.getData().getData());
                    }
                }
        );
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        LogUtil.logDebug("ServiceRecordImageFragment", "onActivityCreated");
        // get booking object
        booking = ((ServiceRecordActivity) getActivity()).booking;
        // Falls back to the serialized booking in the fragment arguments when the activity holds
        // none.
        if (booking == null) {
            LogUtil.logDebug("ServiceRecordImageFragment", "get booking from bundle");
            booking = (Booking) getArguments().getSerializable("bookingObj");
        }

        // restore photo
        restoreImage(photoView1, trashPhoto1, booking.getPhoto1(), true);
        restoreImage(photoView2, trashPhoto2, booking.getPhoto2(), true);
        restoreImage(photoView3, trashPhoto3, booking.getPhoto3(), true);

        // restore drawing
        restoreImage(drawingView1, trashDrawing1, booking.getDrawing1(), false);
        restoreImage(drawingView2, trashDrawing2, booking.getDrawing2(), false);

        // A completed service gets a read-only view, where tapping an image opens a zoom dialog
        // instead of the camera, gallery or painter.
        setEditMode(!booking.isServiceCompleteFlg());

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogUtil.logDebug("ServiceRecordImageFragment", "onCreateView");

        rootView = inflater.inflate(R.layout.service_record_image_fragment, container, false);
        // Restores which slot a camera or crop screen was opened for, because the fragment can be
        // recreated while that screen is in front.
        if (savedInstanceState != null) {
            currentPhotoId = savedInstanceState.getInt("currentPhotoId");
        }

        booking = ((ServiceRecordActivity) getActivity()).booking;

        DisplaySizeUtil.adjustPhotoFrames(rootView);

        // get view
        photoView1 = rootView.findViewById(R.id.photo1);
        photoView2 = rootView.findViewById(R.id.photo2);
        photoView3 = rootView.findViewById(R.id.photo3);
        drawingView1 = rootView.findViewById(R.id.drawing1);
        drawingView2 = rootView.findViewById(R.id.drawing2);
        trashPhoto1 = rootView.findViewById(R.id.trash_photo1);
        trashPhoto2 = rootView.findViewById(R.id.trash_photo2);
        trashPhoto3 = rootView.findViewById(R.id.trash_photo3);
        trashDrawing1 = rootView.findViewById(R.id.trash_drawing1);
        trashDrawing2 = rootView.findViewById(R.id.trash_drawing2);

        // set listener
        trashPhoto1.setOnClickListener(trashClickListener);
        trashPhoto2.setOnClickListener(trashClickListener);
        trashPhoto3.setOnClickListener(trashClickListener);
        trashDrawing1.setOnClickListener(trashClickListener);
        trashDrawing2.setOnClickListener(trashClickListener);

        modeToggle = rootView.findViewById(R.id.image_mode_segment);
        // The listener is added only after this check, so this initial selection of camera mode
        // does not change the hint texts.
        modeToggle.check(R.id.mode_camera);


        clickPhotoText1 = rootView.findViewById(R.id.clickPhotoText1);
        clickPhotoText2 = rootView.findViewById(R.id.clickPhotoText2);
        clickPhotoText3 = rootView.findViewById(R.id.clickPhotoText3);
        // Only the newly checked button is acted on. The matching unchecked event from the other
        // button is skipped by the isChecked test.
        modeToggle.addOnButtonCheckedListener((group, checkedId, isChecked) -> {
            if (isChecked) {
                if (checkedId == R.id.mode_camera) {
                    clickPhotoText1.setText(R.string.take_photo_text);
                    clickPhotoText2.setText(R.string.take_photo_text);
                    clickPhotoText3.setText(R.string.take_photo_text);
                } else {
                    clickPhotoText1.setText(R.string.select_photo_text);
                    clickPhotoText2.setText(R.string.select_photo_text);
                    clickPhotoText3.setText(R.string.select_photo_text);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // the photo slot that the open camera or crop screen fills
        outState.putInt("currentPhotoId", currentPhotoId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three result paths: the crop screen, the painter screen under code 1, and the
        // camera. Gallery picks arrive through pickImageLauncher instead and join the same crop
        // step.
        if (requestCode == UCrop.REQUEST_CROP) {
            LogUtil.logDebug("ServiceRecordImageFragment", "return from image select");

            if (resultCode == Activity.RESULT_OK) {
                ImageView photoView = rootView.findViewById(currentPhotoId);

                // The crop result is always read back from the single cache file, and 640 is
                // passed to ImageUtil as the target size.
                Bitmap selectedBitmap = ImageUtil.decodeScaledBitmap(getCropFile().getPath(), 640);

                if (selectedBitmap == null) {
                    showMessageRes(R.string.msg_can_not_set_selected_photo);
                    return;
                }

                // check image landscape and rotate if necessary
                if (selectedBitmap.getWidth() > selectedBitmap.getHeight()) {
                    LogUtil.logDebugFormat("ServiceRecordImageFragment", "need rotation : width %d height %d", selectedBitmap.getWidth(), selectedBitmap.getHeight());
                    // The EXIF rotation is read only for landscape results, so a portrait bitmap
                    // is never rotated. For example, a 640x480 bitmap tagged with 90 degrees comes
                    // out as 480x640.
                    int rotation = ImageUtil.getExifRotation(getCropFile());
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        selectedBitmap = Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, true);
                    }
                }
                photoView.setImageBitmap(selectedBitmap);

                // show Trash icon and keep selected bitmap
                if (currentPhotoId == R.id.photo1) {
                    // Storing the bitmap marks the slot for a write in savePhoto, and showing the
                    // trash icon marks the slot as filled.
                    photoBitmap1 = selectedBitmap;
                    rootView.findViewById(R.id.trash_photo1).setVisibility(View.VISIBLE);
                } else if (currentPhotoId == R.id.photo2) {
                    photoBitmap2 = selectedBitmap;
                    rootView.findViewById(R.id.trash_photo2).setVisibility(View.VISIBLE);
                } else if (currentPhotoId == R.id.photo3) {
                    photoBitmap3 = selectedBitmap;
                    rootView.findViewById(R.id.trash_photo3).setVisibility(View.VISIBLE);
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                final Throwable cropError = UCrop.getError(data);
                Toast.makeText(getActivity(), cropError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // get drawing result

            // No bitmap is read from the result intent. The slot shows whatever BaseApplication's
            // static bitmap for that drawing holds, and the booking's file name changes only in
            // saveDrawing.
            if (selectedDrawingId == R.id.drawing1) {
                drawingView1.setImageBitmap(BaseApplication.logoBitmap);
                trashDrawing1.setVisibility(View.VISIBLE);
            } else if (selectedDrawingId == R.id.drawing2) {
                drawingView2.setImageBitmap(BaseApplication.placeholderBitmap);
                trashDrawing2.setVisibility(View.VISIBLE);
            }

        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera wrote to the capture URI passed in launchCamera, so that same URI is the
            // crop source.
            startCrop(WidgetUtil.getCaptureUri());
        }
    }

    private File getCropFile() {
        // Every crop writes to and is read back from this one cache file, so only the latest crop
        // result is kept there.
        return new File(getActivity().getCacheDir(), "cropped");
    }

    // restore photo
    private void restoreImage(ImageView view, ImageView trash, String fileName, boolean isPhoto) {
        // Restoring passes downloadMissing as true, so a missing file starts a download.
        // onFileDownloaded reloads with false, so a second miss does not request the file again.
        loadImage(view, trash, fileName, isPhoto, true);
    }

    private void loadImage(ImageView view, ImageView trash, String fileName, boolean isPhoto, boolean downloadMissing) {
        // An empty name or a missing file falls through to the placeholder drawable with the trash
        // icon hidden. A missing file also starts a download when downloadMissing is set.
        if (!FormatUtil.isEmpty(fileName)) {
            File file = new File((isPhoto ? AppConstants.CUSTOMER_DIR : AppConstants.DRAWING_DIR), fileName);
            if (file.exists()) {
                LogUtil.logDebug("ServiceRecordImageFragment", "width frame : " + ((FrameLayout) view.getParent()).getWidth() + " image : " + view.getWidth() + " param : " + ((FrameLayout) view.getParent()).getLayoutParams().width);
                // The image is fitted to the parent FrameLayout's layout-param width and height
                // rather than to measured sizes, which are not known before the first layout pass.
                view.setImageBitmap(ImageUtil.decodeFittedBitmap(
                        file.getPath(),
                        ((FrameLayout) view.getParent()).getLayoutParams().width,
                        ((FrameLayout) view.getParent()).getLayoutParams().height)
                );
                // Drawings are also decoded at full size into BaseApplication's static bitmaps,
                // which saveDrawing later writes out and the painter result path displays. Any
                // drawing view other than drawing1 fills placeholderBitmap.
                if (!isPhoto) { // for drawing keep in static var
                    if (view.getId() == R.id.drawing1) {
                        BaseApplication.logoBitmap = BitmapFactory.decodeFile(file.getPath());
                    } else {
                        BaseApplication.placeholderBitmap = BitmapFactory.decodeFile(file.getPath());
                    }
                }
                return;
            } else if (downloadMissing) {
                // file not found - request download
                LogUtil.logDebugFormat("ServiceRecordImageFragment", "image file not exists : %s", file.getName());
                ImageSyncUtil.downloadImage(file.getName(), isPhoto ? ImageSyncUtil.SyncTarget.SYNC_TARGET_CUSTOMER : ImageSyncUtil.SyncTarget.SYNC_TARGET_DRAWING, this);
            }
        }
        // show default photo/drawing if no image exists
        view.setImageDrawable(isPhoto ? getEmptyPhotoDrawable() : getEmptyDrawingDrawable());
        trash.setVisibility(View.GONE);
    }

    @Override
    public void onSyncFinished(boolean success) {
        // do nothing
    }

    @Override
    public void onFileDownloaded(File file) {
        // Compares the downloaded file's name with each slot's stored name in a fixed order. Only
        // the first match is reloaded, with downloads disabled, and a name that matches no slot is
        // ignored.
        if (file.getName().equals(booking.getPhoto1())) {
            loadImage(photoView1, trashPhoto1, file.getName(), true, false);
        } else if (file.getName().equals(booking.getPhoto2())) {
            loadImage(photoView2, trashPhoto2, file.getName(), true, false);
        } else if (file.getName().equals(booking.getPhoto3())) {
            loadImage(photoView3, trashPhoto3, file.getName(), true, false);
        } else if (file.getName().equals(booking.getDrawing1())) {
            loadImage(drawingView1, trashDrawing1, file.getName(), false, false);
        } else if (file.getName().equals(booking.getDrawing2())) {
            loadImage(drawingView2, trashDrawing2, file.getName(), false, false);
        }
    }

    private Drawable getEmptyDrawingDrawable() {
        // Both empty drawables are loaded once and cached, so every empty slot reuses the same
        // instance.
        if (emptyDrawingDrawable == null)
            emptyDrawingDrawable = getResources().getDrawable(R.drawable.empty_drawing);
        return emptyDrawingDrawable;
    }

    private Drawable getEmptyPhotoDrawable() {
        if (emptyPhotoDrawable == null)
            emptyPhotoDrawable = getResources().getDrawable(R.drawable.empty_photo);
        return emptyPhotoDrawable;
    }

    // set enable/disable
    void setEditMode(boolean isEditable) {
        // 1st row photos
        int iconVisibility = isEditable ? View.VISIBLE : View.GONE;
        // The hint texts, drawing hint texts and mode toggle share one visibility. A trash icon
        // additionally needs a stored file name in the booking for its slot.
        clickPhotoText1.setVisibility(iconVisibility);
        clickPhotoText2.setVisibility(iconVisibility);
        clickPhotoText3.setVisibility(iconVisibility);
        trashPhoto1.setVisibility(isEditable && !FormatUtil.isEmpty(booking.getPhoto1()) ? View.VISIBLE : View.GONE);
        trashPhoto2.setVisibility(isEditable && !FormatUtil.isEmpty(booking.getPhoto2()) ? View.VISIBLE : View.GONE);
        trashPhoto3.setVisibility(isEditable && !FormatUtil.isEmpty(booking.getPhoto3()) ? View.VISIBLE : View.GONE);
        // 2nd row drawings
        rootView.findViewById(R.id.clickDrawingText1).setVisibility(iconVisibility);
        rootView.findViewById(R.id.clickDrawingText2).setVisibility(iconVisibility);
        trashDrawing1.setVisibility(isEditable && !FormatUtil.isEmpty(booking.getDrawing1()) ? View.VISIBLE : View.GONE);
        trashDrawing2.setVisibility(isEditable && !FormatUtil.isEmpty(booking.getDrawing2()) ? View.VISIBLE : View.GONE);

        // mode selector
        modeToggle.setVisibility(iconVisibility);

        // photo click listener
        photoView1.setOnClickListener(isEditable ? new PhotoClickListener() : createImageClickListener(booking.getPhoto1(), true));
        // In edit mode each photo gets its own PhotoClickListener. In read-only mode it gets a
        // zoom listener, or null for an empty slot, which leaves that view with no click action.
        photoView2.setOnClickListener(isEditable ? new PhotoClickListener() : createImageClickListener(booking.getPhoto2(), true));
        photoView3.setOnClickListener(isEditable ? new PhotoClickListener() : createImageClickListener(booking.getPhoto3(), true));

        // drawing click listener
        drawingView1.setOnClickListener(isEditable ? drawingClickListener : createImageClickListener(booking.getDrawing1(), false));
        drawingView2.setOnClickListener(isEditable ? drawingClickListener : createImageClickListener(booking.getDrawing2(), false));
    }

    private View.OnClickListener createImageClickListener(final String fileName, final boolean isPhoto) {
        LogUtil.logDebug("ServiceRecordImageFragment", "setUpImage :" + fileName);
        if (FormatUtil.isEmpty(fileName)) {
            return null;
        } else {
            final File file = new File((isPhoto ? AppConstants.CUSTOMER_DIR : AppConstants.DRAWING_DIR), fileName);
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // show image in dialog
                    if (imageDialog == null || !imageDialog.isShowing())
                        imageDialog = ImageUtil.createZoomDialog(getActivity(), file); // create new
                    // A dialog that is already showing is shown again rather than stacked.
                    // Otherwise each tap builds a fresh zoom dialog for this listener's file.
                    imageDialog.show();
                }
            };
        }
    }

    /**
     * Records the tapped slot, then routes to the camera or the gallery through ImagePermissions
     * according to the mode toggle. The camera path stops with a message when the device reports
     * neither a rear nor a front camera.
     */
    private class PhotoClickListener implements View.OnClickListener {
        @SuppressLint("InlinedApi")
        @Override
        public void onClick(View v) {
            currentPhotoId = v.getId();
            LogUtil.logDebug("ServiceRecordImageFragment", "currentPhotoId : " + currentPhotoId);

            // if camera mode
            if (modeToggle.getCheckedButtonId() == R.id.mode_camera) {
                if (!getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) &&
                        !getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                    showMessageRes(R.string.msg_device_no_camera);
                    return;
                }
                ImagePermissions.requestCameraPermission(ServiceRecordImageFragment.this);
            } else { // open choose photo
                ImagePermissions.requestStoragePermission(ServiceRecordImageFragment.this);
            }
        }
    }

    private void startCrop(Uri imageUri) {
        // Crops to a 3:4 aspect ratio into the cache file. This fragment is the result target, so
        // the outcome arrives in onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(imageUri, Uri.fromFile(getCropFile()))
                .withAspectRatio(3, 4)
                .start(getActivity(), this);
    }

    /**
     * Called by ImagePermissions only once camera permission is held or has just been granted.
     */
    void launchCamera() {
        // EXTRA_OUTPUT makes the camera write the full image to the capture URI instead of
        // returning a thumbnail, and onActivityResult reads back the same URI.
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, WidgetUtil.getCaptureUri());
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }

    void showPermissionDenied() {
        Toast.makeText(getActivity(), getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by ImagePermissions once storage access is held or has just been granted.
     */
    void pickPhotoAfterPermission() {
        openGallery();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to ImagePermissions, which acts only on codes 14 and 15.
        ImagePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);

        photoPickerIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});

        pickImageLauncher.launch(photoPickerIntent);
    }

    /**
     * Saves photos first, then both drawings from the static bitmaps. An IOException from one
     * photo skips the remaining photos but not the drawings.
     */
    void saveImages() {
        try {
            savePhoto(photoBitmap1, 1);
            savePhoto(photoBitmap2, 2);
            savePhoto(photoBitmap3, 3);
            LogUtil.logDebug("ServiceRecordImageFragment", "Photo1/2/3 " + booking.getPhoto1() + " " + booking.getPhoto2() + " " + booking.getPhoto3());
        } catch (FileNotFoundException filEx) {
            LogUtil.logWarningWithThrowable("ServiceRecordImageFragment", filEx);
        } catch (IOException e) {
            LogUtil.logWarningWithThrowable("ServiceRecordImageFragment", e);
        }

        saveDrawing(BaseApplication.logoBitmap, 1);
        saveDrawing(BaseApplication.placeholderBitmap, 2);
    }

    // DO not resize
    private void savePhoto(Bitmap bitmap, int photoNo) throws IOException {

        if (bitmap == null) {
            LogUtil.logDebug("ServiceRecordImageFragment", "bitmap null : " + photoNo);
        }
        OutputStream out = null;
        String oldFileName = null;
        int trashVisibility = 0;

        // Reads the slot's stored name and trash icon state. Only VISIBLE and GONE are ever set on
        // these icons in this class.
        if (photoNo == 1) {
            oldFileName = booking != null ? booking.getPhoto1() : null;
            trashVisibility = trashPhoto1.getVisibility();
        } else if (photoNo == 2) {
            oldFileName = booking != null ? booking.getPhoto2() : null;
            trashVisibility = trashPhoto2.getVisibility();
        } else {
            oldFileName = booking != null ? booking.getPhoto3() : null;
            trashVisibility = trashPhoto3.getVisibility();
        }

        // Three cases follow. A hidden icon deletes any stored file and clears its name. A visible
        // icon with no new bitmap keeps the stored file. A new bitmap writes a fresh JPEG. For
        // example, a photo that was trashed and never replaced has a hidden icon and a null
        // bitmap, so only the delete runs.
        if (booking != null && trashVisibility == View.GONE) { // delete case
            if (!FormatUtil.isEmpty(oldFileName)) {
                // delete old file
                File file = new File(AppConstants.CUSTOMER_DIR, oldFileName);
                file.delete();
                LogUtil.logDebug("ServiceRecordImageFragment", "delete file : " + oldFileName);
                if (photoNo == 1) {
                    booking.setPhoto1(null);
                } else if (photoNo == 2) {
                    booking.setPhoto2(null);
                } else {
                    booking.setPhoto3(null);
                }
            }
        } else if (booking != null && trashVisibility == View.VISIBLE && bitmap == null) { // don't touch case

            LogUtil.logDebug("ServiceRecordImageFragment", "keeping original file... : " + photoNo);

        } else if (bitmap != null) { // add/update case
            // The file name comes from ImageUtil.buildIndexedFileName. The file under oldFileName
            // is deleted only after the new name is stored and its upload is queued.
            File file = new File(AppConstants.CUSTOMER_DIR, ImageUtil.buildIndexedFileName(photoNo, ImageUtil.ImageFormat.JPG));

            if (file.createNewFile()) {
                try {
                    out = new FileOutputStream(file);

                    // Quality 100 is the highest JPEG setting, and the bitmap is written at its
                    // current size.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } finally {
                    try {
                        out.close();
                    } catch (Throwable ignore) {
                    }
                }
                long fileSizeInBytes = file.length();
                // Integer division truncates, so a 2047-byte file logs as 1 KB.
                long fileSizeInKB = fileSizeInBytes / 1024;
                System.out.println("File Path : " + file.getPath() + ", File size : " + fileSizeInKB + " KB");
            }
            if (photoNo == 1) {
                booking.setPhoto1(file.getName());
            } else if (photoNo == 2) {
                booking.setPhoto2(file.getName());
            } else {
                booking.setPhoto3(file.getName());
            }
            LogUtil.logDebug("ServiceRecordImageFragment", "copied newly taken photo... : " + photoNo);
            // upload
            ImageSyncUtil.uploadImage(file, ImageSyncUtil.SyncTarget.SYNC_TARGET_CUSTOMER);
            // delete old file
            if (booking != null && !(FormatUtil.isEmpty(oldFileName))) { // delete existing photo

                File oldFile = new File(
                        AppConstants.CUSTOMER_DIR, oldFileName);
                oldFile.delete();
                LogUtil.logDebug("ServiceRecordImageFragment", "delete file : " + oldFileName);
            }
        }
    }

    private void saveDrawing(Bitmap bitmap, int drawingNo) {
        // A drawing slot whose trash icon is not visible counts as cleared. Its name is removed
        // only when the file delete succeeds, so a failed delete leaves the name in the booking.
        if ((drawingNo == 1 && trashDrawing1.getVisibility() != View.VISIBLE) ||
                (drawingNo == 2 && trashDrawing2.getVisibility() != View.VISIBLE)) {
            LogUtil.logDebug("ServiceRecordImageFragment", "empty image :" + drawingNo);
            // delete
            if (drawingNo == 1) {
                if (booking.getDrawing1() != null) {
                    if (new File(AppConstants.DRAWING_DIR, booking.getDrawing1()).delete()) {
                        booking.setDrawing1(null);
                    }
                }
            } else {
                if (booking.getDrawing2() != null) {
                    if (new File(AppConstants.DRAWING_DIR, booking.getDrawing2()).delete()) {
                        booking.setDrawing2(null);
                    }
                }
            }
            return;
        }

        // A visible trash icon with a null bitmap writes nothing and keeps the stored name.
        if (bitmap != null) {
            // Drawings are written as PNG under DRAWING_DIR, and no previous file is deleted here.
            // PNG is lossless, so the quality value 75 has no effect.
            File file = new File(AppConstants.DRAWING_DIR, ImageUtil.buildIndexedFileName(drawingNo, ImageUtil.ImageFormat.PNG));
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 75, out);
            } catch (IOException e) {
                // On a write failure the slot's name is cleared and the method returns before the
                // upload.
                LogUtil.logException(e);
                if (drawingNo == 1)
                    booking.setDrawing1(null);
                else if (drawingNo == 2)
                    booking.setDrawing2(null);
                return; // do not upload failure image to server
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (Throwable ignore) {
                    }
                }
            }

            if (drawingNo == 1)
                booking.setDrawing1(file.getName());
            else if (drawingNo == 2)
                booking.setDrawing2(file.getName());
            LogUtil.logDebug("ServiceRecordImageFragment", "saved drawing NO: " + drawingNo);

            // upload
            ImageSyncUtil.uploadImage(file, ImageSyncUtil.SyncTarget.SYNC_TARGET_DRAWING);
        }
    }

    /**
     * handle trash icon click
     */
    private View.OnClickListener trashClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Starts from the drawing placeholder, and photo trash icons or any other id switch to
            // the photo placeholder. The image to reset is the first child of the icon's parent
            // FrameLayout, so each trash icon must share a frame with its image.
            int emptyImageRes = R.drawable.empty_drawing;
            if (v.getId() == R.id.trash_photo1) {
                // A null bitmap combined with the hidden icon below is what savePhoto reads as a
                // delete.
                photoBitmap1 = null; // for photo
                emptyImageRes = R.drawable.empty_photo;
            } else if (v.getId() == R.id.trash_photo2) {
                photoBitmap2 = null; // for photo
                emptyImageRes = R.drawable.empty_photo;
            } else if (v.getId() == R.id.trash_photo3) {
                photoBitmap3 = null; // for photo
                emptyImageRes = R.drawable.empty_photo;
            } else if (v.getId() == R.id.trash_drawing1) {
                // Drawing slots are cleared through the static bitmaps that loadImage, the painter
                // result path and saveImages share.
                BaseApplication.logoBitmap = null;
            } else if (v.getId() == R.id.trash_drawing2) {
                BaseApplication.placeholderBitmap = null;
            } else {
                emptyImageRes = R.drawable.empty_photo;
            }
            // set empty icon to image
            ((ImageView) ((FrameLayout) v.getParent()).getChildAt(0)).setImageResource(emptyImageRes);
            // hide trash icon
            v.setVisibility(View.GONE);
        }
    };

    private View.OnClickListener drawingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Remembered so that onActivityResult, under code 1, knows which drawing slot to
            // refresh.
            selectedDrawingId = v.getId();

            Intent intent = new Intent();
            intent.putExtra("booking", booking);
            // The painter receives the booking and a slot number, and any view other than drawing1
            // maps to 2.
            intent.putExtra("drawingNo", (v.getId() == R.id.drawing1) ? 1 : 2); // 1 or 2
            intent.setClass(getActivity(), PainterActivity.class);
            startActivityForResult(intent, 1);
        }
    };
}
