/*
 * Edits one goods record in the master-data screen: populateFields fills the form from an entity,
 * save validates the form and writes it back as a new or existing record, and clearFields empties
 * it. A product photo comes from the camera or a picked image and goes through a square crop into
 * one cache file. On save it is copied under a fresh name into the goods directory and uploaded. A
 * recorded photo missing on the device is downloaded and shown when it arrives. Scanning a barcode
 * shows the record with that barcode, and returning from the category editor rebuilds the category
 * spinner while keeping its selection.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.account.ExpenseManagementActivity;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.util.widget.TaxRateSpinner;

import app.db.mgr.CategoryRepository;
import app.db.mgr.ExpenseTotals;
import app.db.mgr.GoodsMasterMgr;
import app.ui.WidgetUtil;
import app.util.AppConstants;
import app.util.LogUtil;
import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;
import app.util.ImageSyncUtil;
import app.util.ImageUtil;
import app.util.PackageUtil;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.yalantis.ucrop.UCrop;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.alrirex.tapbiz.R;

/**
 * Implements SyncListener so that a photo download started in populateFields can show the file
 * through onFileDownloaded.
 */
public class GoodsMasterEditFragment extends MasterDataEditCommonFragment implements ImageSyncUtil.SyncListener {

    private static final String TAG = "GoodsMasterEditFragment";

    /**
     * Holds either a decoded goods photo or emptyPhotoIcon; hasPhoto tells the two apart by
     * drawable identity.
     */
    private ImageView photoView;

    EditText barcodeField;
    EditText goodsNameField;
    EditText priceField;
    EditText stockField;
    EditText refillPointField;
    EditText commissionRateField;
    EditText memoField;

    TaxRateSpinner taxRateSpinner;

    CheckBox favoriteCheckBox;

    Spinner categorySpinner;

    /**
     * onActivityResult starts the crop only when this code comes back together with RESULT_OK.
     */
    private final int captureRequestCode = 5015;

    /**
     * Set in setupViews. Because it is static, each view setup replaces the one shared drawable,
     * and hasPhoto compares against the current one by reference.
     */
    private static Drawable emptyPhotoIcon;

    /**
     * Set only after a crop succeeds. Save copies the cropped cache file into the goods directory
     * only when this is true; clearFields, populateFields and the clear button reset it.
     */
    private boolean photoChanged;

    /**
     * Registered in onAttach and used by launchImagePicker.
     */
    ActivityResultLauncher<Intent> imagePickerLauncher;

    /**
     * The crop writes to the fixed cache file at a 1:1 ratio. Its result returns through
     * onActivityResult with UCrop.REQUEST_CROP and is handled by handleCropResult.
     */
    private void startCrop(Uri sourceImage) {
        UCrop.of(sourceImage, Uri.fromFile(croppedFile()))
                .withAspectRatio(1, 1)
                .start(getActivity(), this);
    }

    /**
     * Every crop writes to this same cache path, so each new crop overwrites the last one, and
     * save copies from here.
     */
    private File croppedFile() {
        return new File(getActivity().getCacheDir(), "cropped");
    }

    /**
     * Returns null when the record has no photo name, as judged by FormatUtil.isEmpty. Otherwise
     * it returns the file under GOODS_DIR, whether or not that file exists.
     */
    private File photoFileFor(Goods goods) {
        if (FormatUtil.isEmpty(goods.getPhotoFile())) {
            return null;
        } else {
            return new File(AppConstants.GOODS_DIR, goods.getPhotoFile());
        }
    }

    /**
     * On success it shows the cropped file and marks the photo as changed. Any other result code
     * except RESULT_ERROR leaves the previous photo and flag as they were.
     */
    private void handleCropResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            LogUtil.logDebug(TAG, "setting cropped image");
            showPhoto(croppedFile());
            photoChanged = true;
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(getActivity(), UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans all goods and fails on the first other record (different id) that has the same name,
     * or the same non-empty barcode. If the checked goods has a null id, equals returns false for
     * each stored record, so all of them are compared.
     */
    private boolean isUniqueGoods(Goods goods) {
        List<Goods> goodsList = GoodsMasterMgr.findAll();
        for (Goods gm : goodsList) {
            LogUtil.logDebug(TAG, gm.getName());
            if (!gm.getId().equals(goods.getId()) && gm.getName().equals(goods.getName())) {
                // duplicated name
                LogUtil.logDebug(TAG, "already registered name: " + goods.getName());
                return false;
            }
            // An empty stored barcode never counts as a duplicate, so any number of records may
            // leave the barcode blank.
            if (!gm.getId().equals(goods.getId()) && !FormatUtil.isEmpty(gm.getBarcode()) && gm.getBarcode().equals(goods.getBarcode())) {
                // duplicated barcode
                LogUtil.logDebug(TAG, "already registered barcode: " + goods.getBarcode());
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for an openable image, narrowed to JPEG and PNG through EXTRA_MIME_TYPES. The result
     * goes to the callback registered in onAttach, which passes the returned Uri to the crop.
     */
    private void launchImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);

        intent.putExtra(Intent.EXTRA_MIME_TYPES,
                new String[]{"image/jpeg", "image/png"});

        imagePickerLauncher.launch(intent);
    }

    /**
     * Deleted records are included in the search. When several records match, showEntity runs for
     * each in turn and the last match is left on screen. On a non-tablet it also switches the
     * activity to page 0 after each match.
     */
    private void onBarcodeSelected(String barcode) {
        barcodeField.setText(barcode);
        List<Goods> goodsList = GoodsMasterMgr.findAllIncludingDeleted();
        for (Goods gm : goodsList) {
            if (!FormatUtil.isEmpty(barcode) && barcode.equals(gm.getBarcode())){
                showEntity(gm);
                if (!BaseApplication.tablet && getActivity() != null) {
                    ((MasterDataActivity) getActivity()).selectPage(0);
                }
            }
        }
    }

    /**
     * Reference comparison: true whenever the view holds anything other than the placeholder
     * installed by clearPhoto.
     */
    private boolean hasPhoto() {
        return photoView.getDrawable() != emptyPhotoIcon;
    }

    /**
     * The file is decoded to fit a square as wide as the view. The width falls back from the
     * laid-out width to the measured width, then to the goods_photo_edit_size dimension, because
     * both read 0 before layout.
     */
    private void showPhoto(final File photoFile) {
        int width = photoView.getWidth();
        if (0 == width) {
            width = photoView.getMeasuredWidth();
        }
        if (0 == width) {
            width = getResources().getDimensionPixelSize(R.dimen.goods_photo_edit_size);
        }
        LogUtil.logDebugFormat(TAG, "setting goods imag\u3000%d %d %d", photoView.getWidth(), photoView.getHeight(), width);
        photoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        photoView.setImageBitmap(ImageUtil.decodeFittedBitmap(photoFile.getPath(), width, width));
        // Clicking the photo opens a zoom dialog on the same file that was decoded.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logDebug(TAG, "image clicked");
                ImageUtil.createZoomDialog(getActivity(), photoFile).show();
            }
        });
    }

    /**
     * Also removes the zoom click handler. It does not touch photoChanged, so callers reset that
     * flag themselves.
     */
    private void clearPhoto() {
        photoView.setScaleType(ImageView.ScaleType.CENTER);
        photoView.setImageDrawable(emptyPhotoIcon);
        photoView.setOnClickListener(null);
    }

    @Override
    protected boolean canDelete() {
        // Deletion is refused while any expense totals reference this goods id, and the warning
        // names the goods and the payment data.
        boolean canDelete = ExpenseTotals.findByGoodsId(targetEntity.getId()).size() == 0;
        if (!canDelete) {
            showMessage(String.format(deleteWarning, ((Goods)targetEntity).getName(), getString(R.string.payment_data)));
        }
        return canDelete;
    }

    @Override
    protected void deleteEntity() {
        // The local photo file is removed first, when a photo name is recorded, and then the
        // record is deleted by id.
        final File photoFile = photoFileFor((Goods)targetEntity);
        if (photoFile != null) {
            photoFile.delete();
        }
        GoodsMasterMgr.delete(((Goods) targetEntity).getId());
    }

    @Override
    protected void saveEntity() {
        // Writes targetEntity as it is, without reading the form; save is the path that copies
        // form values into a Goods.
        GoodsMasterMgr.update((Goods) targetEntity);
    }

    @Override
    protected void clearFields() {
        // Index 0 is the unsaved "not classified" entry that setupViews puts at the head of the
        // list.
        categorySpinner.setSelection(0);
        taxRateSpinner.selectDefaultTaxRate(false);
        barcodeField.setText("");
        goodsNameField.setText("");
        priceField.setText("");
        stockField.setText("");
        refillPointField.setText("");
        memoField.setText("");
        commissionRateField.setText("");
        clearPhoto();
        photoChanged = false;
        favoriteCheckBox.setChecked(false);
    }

    @Override
    protected void setupViews(Bundle savedInstanceState) {

        barcodeField = rootView.findViewById(R.id.barcode);

        goodsNameField = rootView.findViewById(R.id.goods_name);

        priceField = rootView.findViewById(R.id.price);
        WidgetUtil.setNumericInputType(priceField);

        stockField = rootView.findViewById(R.id.stock);

        refillPointField = rootView.findViewById(R.id.replenish_point);

        memoField = rootView.findViewById(R.id.memo);

        commissionRateField = rootView.findViewById(R.id.commission_rate);

        taxRateSpinner = rootView.findViewById(R.id.tax_rate_spinner);
        taxRateSpinner.selectDefaultTaxRate(false);

        favoriteCheckBox = rootView.findViewById(R.id.favorite);

        categorySpinner = (Spinner) rootView.findViewById(R.id.category_spinner);
        // The list gets an unsaved "not classified" entry at index 0, so spinner index j + 1
        // matches list index j from CategoryRepository.findAll(1). onActivityResult repeats this
        // build after the category editor returns.
        List<Category> itemDetailCategoryList = CategoryRepository.findAll(1);
        Category defaultCategory = new Category();
        defaultCategory.setCategoryName(getString(R.string.not_classified));
        itemDetailCategoryList.add(0, defaultCategory);
        ArrayAdapter<Category> adp = new ArrayAdapter<Category>(getActivity(), android.R.layout.simple_spinner_dropdown_item, itemDetailCategoryList);
        categorySpinner.setAdapter(adp);

        photoView = rootView.findViewById(R.id.goods_image);

        // Picking a photo goes through the storage permission check, which opens the picker once
        // the permission is held.
        rootView.findViewById(R.id.photo_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPermissions.requestStoragePermission(GoodsMasterEditFragment.this);
            }
        });

        // Clears only the on-screen photo. The stored file is deleted later by save, which then
        // sees hasPhoto false and photoChanged false.
        rootView.findViewById(R.id.photo_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPhoto();
                photoChanged = false;
            }
        });

        rootView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera opens through launchCamera once PhotoPermissions finds the camera
                // permission held or granted.
                PhotoPermissions.requestCameraPermission(GoodsMasterEditFragment.this);
            }
        });

        // set empty image
        emptyPhotoIcon = new FontAwesomeDrawable("fa-camera", (int) (getResources().getDimension(R.dimen.goods_photo_edit_size) / BaseApplication.density * 0.4), Color.GRAY, getActivity());
        // Must come after the placeholder is created, because clearPhoto installs emptyPhotoIcon.
        clearPhoto();

        rootView.findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Built for this fragment so that the scan result arrives in this fragment's
                // onActivityResult, where parseActivityResult picks it out.
                final IntentIntegrator scanner = IntentIntegrator.forSupportFragment(GoodsMasterEditFragment.this);
                scanner.setBeepEnabled(false);
                scanner.initiateScan();

            }
        });

        rootView.findViewById(R.id.button_category).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Category (edit) button
                Intent intent = new Intent(getActivity(), ItemCategoryActivity.class);
                intent.putExtra("itemCategoryMode", 1);
                // Request code 1 makes onActivityResult rebuild the category spinner when the
                // category editor returns, whatever its result code.
                startActivityForResult(intent, 1);
            }
        });

        ((Button) rootView.findViewById(R.id.cost_link)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // link to salon expense screen
                Intent intent = new Intent();
                intent.setClass(getActivity(), ExpenseManagementActivity.class);
                intent.putExtra("fromGoods", true);
                // Builds a summary for the expense screen: the name with its category, then the
                // price on its own line. It stays null if both fields are empty. Example: name
                // "Shampoo", category "Hair", price 20 gives "Shampoo (Hair)", a newline, then the
                // sale-price label followed by " : 20".
                String data = null;
                if (!FormatUtil.isEmptyEditText(goodsNameField)) {
                    data = goodsNameField.getText() + " (" + ((Category) categorySpinner.getSelectedItem()).getCategoryName() + ")";
                }
                if (!FormatUtil.isEmptyEditText(priceField)) {
                    String price = getString(R.string.single_sale_price) + " : " + priceField.getText();
                    data = (data == null) ? price : data + "\n" + price;
                }
                LogUtil.logDebug(TAG, data);
                intent.putExtra("goodsInfo", data);
                startActivity(intent);
            }
        });

        // Keeps this instance across configuration changes, so fields such as targetEntity and
        // photoChanged outlive the view.
        this.setRetainInstance(true);

        LogUtil.logDebugFormat(TAG, "check targetEntity null : %b", targetEntity == null);
        // The form is filled only when an entity is already selected.
        if (targetEntity != null) {
            showEntity(targetEntity);
        }
    }

    @Override
    protected void save(boolean newFlg) {

        // An edit modifies the existing entity in place; a new Goods is created only after the
        // checks below pass.
        Goods goodsMaster = null;
        if (!newFlg) {
            goodsMaster = (Goods) targetEntity;

        }

        // Name, price and stock are mandatory. The message lists the missing ones in that order,
        // comma-separated; for example, with only the price filled it lists the goods name, then
        // the stock.
        if (FormatUtil.isEmptyEditText(priceField) || FormatUtil.isEmptyEditText(goodsNameField)
                || FormatUtil.isEmptyEditText(stockField)) {
            // mandatory field
            String mandatory = "";
            if (FormatUtil.isEmptyEditText(goodsNameField)) {
                mandatory += getString(R.string.goods_name);
            }
            if (FormatUtil.isEmptyEditText(priceField)) {
                if (mandatory.length() != 0) {
                    mandatory += ", ";
                }
                mandatory += getString(R.string.price);
            }
            if (FormatUtil.isEmptyEditText(stockField)) {
                if (mandatory.length() != 0) {
                    mandatory += ", ";
                }
                mandatory += getString(R.string.stock);
            }
            showMessage(getString(R.string.msg_mandate_common, mandatory));
            return;
        }

        // The price must also parse; a null from readDouble is reported as an invalid price.
        if (FormatUtil.readDouble(priceField) == null) {
            showMessage(getString(R.string.msg_not_valid_common, getString(R.string.price)));
            return;
        }

        // save
        if (newFlg) {
            goodsMaster = new Goods();
        }
        LogUtil.logDebug(TAG, "newFlg : " + newFlg);
        LogUtil.logDebug(TAG, "gmIsNull : " + (goodsMaster == null));
        // Each parse failure below returns before anything is stored, leaving on the entity
        // whatever fields were already set.
        goodsMaster.setCategoryId(((Category) categorySpinner.getSelectedItem()).getId());
        LogUtil.logDebug(TAG, "category id : " + goodsMaster.getCategoryId());
        goodsMaster.setBarcode(barcodeField.getText().toString());
        goodsMaster.setName(goodsNameField.getText().toString());
        goodsMaster.setFavorite(favoriteCheckBox.isChecked());
        try {
            goodsMaster.setPrice(FormatUtil.readDouble(priceField));
        } catch (NumberFormatException e) {
            showMessage(getString(R.string.msg_not_valid_common, getString(R.string.price)));
            return;
        }
        goodsMaster.setTaxRateId(taxRateSpinner.getSelectedTaxRateId());
        try {
            goodsMaster.setStock(FormatUtil.readInteger(stockField));
        } catch (NumberFormatException e) {
            showMessage(getString(R.string.msg_not_valid_common, getString(R.string.stock)));
            return;
        }
        try {
            goodsMaster.setReplenishPoint(FormatUtil.readInteger(refillPointField));
        } catch (NumberFormatException e) {
            showMessage(getString(R.string.msg_not_valid_common, getString(R.string.refill_point)));
            return;
        }
        try {
            goodsMaster.setCommissionRate(FormatUtil.readDouble(commissionRateField));
        } catch (NumberFormatException e) {
            showMessage(getString(R.string.msg_not_valid_common, getString(R.string.commission_rate)));
            return;
        }
        goodsMaster.setMemo(memoField.getText().toString());

        // Uniqueness is checked against the stored records before any photo file is copied or
        // deleted.
        if (isUniqueGoods(goodsMaster)) {
            // unique
            if (photoChanged) {
                // The old name and file are kept so they can be restored after a failed copy, or
                // deleted after a successful one.
                final String oldPhotoFileName = goodsMaster.getPhotoFile();
                final File oldPhotoFile = photoFileFor(goodsMaster);

                // save
                final String photoFileName = ImageUtil.buildFileName(ImageUtil.ImageFormat.JPG);
                LogUtil.logDebugFormat(TAG, "setting photoFileName : %s", photoFileName);
                goodsMaster.setPhotoFile(photoFileName);
                try {
                    FileUtils.copyFile(croppedFile(), photoFileFor(goodsMaster));

                    // delete old photo file
                    if (oldPhotoFile != null) {
                        oldPhotoFile.delete();
                    }

                    // upload
                    ImageSyncUtil.uploadImage(photoFileFor(goodsMaster), ImageSyncUtil.SyncTarget.SYNC_TARGET_GOODS);
                } catch (IOException e) {
                    // On a failed copy, the partly written new file is removed, the old name is
                    // restored, and nothing is stored.
                    LogUtil.logDebugFormat(TAG, "image save failed : %s", e.getMessage());
                    photoFileFor(goodsMaster).delete();
                    goodsMaster.setPhotoFile(oldPhotoFileName);
                    showMessage(e.toString());
                    return;
                }
            } else if (!hasPhoto()){
                // delete photo
                LogUtil.logDebug(TAG, "photo is empty");
                // Reached when the photo was cleared and no new crop was made: the stored file, if
                // one is recorded, is deleted and the name is dropped.
                if (photoFileFor(goodsMaster) != null) {
                    photoFileFor(goodsMaster).delete();
                    goodsMaster.setPhotoFile(null);
                }
            }
            // newFlg alone chooses insert or update; the entity was either created above or is
            // targetEntity.
            if (newFlg) {
                GoodsMasterMgr.insert(goodsMaster);
            } else {
                GoodsMasterMgr.update(goodsMaster);
            }
            Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
            // Runs only after a successful insert or update, so a failed check keeps the user's
            // input on screen.
            resetEditor();
        } else {
            // The message names both barcode and goods name because isUniqueGoods does not report
            // which one matched.
            final String identity = FormatUtil.join(new String[] {getString(R.string.barcode), getString(R.string.goods_name)}, ", ");
            showMessage(getString(R.string.msg_item_duplicated, identity));
        }
    }

    @Override
    protected void populateFields(BaseEntity entity) {
        // Loading a record discards any pending crop, so a later save keeps that record's stored
        // photo.
        photoChanged = false;
        Goods goodsMaster = (Goods) entity;
        LogUtil.logDebug(TAG, "item selected : id : " + goodsMaster.getId() + " categoryId: " + goodsMaster.getCategoryId());
        barcodeField.setText(goodsMaster.getBarcode());
        goodsNameField.setText(goodsMaster.getName());
        favoriteCheckBox.setChecked(goodsMaster.isFavorite());
        priceField.setText(FormatUtil.formatNumberPlain(goodsMaster.getPrice()));
        stockField.setText((goodsMaster.getStock() != null) ? goodsMaster.getStock().toString() : "");
        refillPointField.setText((goodsMaster.getReplenishPoint() != null) ? goodsMaster.getReplenishPoint().toString() : "");
        commissionRateField.setText(FormatUtil.formatMoney(goodsMaster.getCommissionRate()));
        taxRateSpinner.selectTaxRateById(goodsMaster.getTaxRateId());
        memoField.setText(goodsMaster.getMemo());
        if (null == goodsMaster.getCategoryId()) {
            categorySpinner.setSelection(0);
        } else {
            // Re-reads the categories and selects j + 1 to skip the placeholder at index 0. With
            // no match, the spinner keeps its previous selection.
            List<Category> itemDetailCategoryList = CategoryRepository.findAll(1);
            for (int j = 0; j < itemDetailCategoryList.size(); j++) {
                if (itemDetailCategoryList.get(j).getId().equals(goodsMaster.getCategoryId())) {
                    categorySpinner.setSelection(j + 1);
                }
            }
        }

        // If a recorded photo is missing on the device, the placeholder is shown and a download is
        // requested; onFileDownloaded then shows the fetched file.
        if (goodsMaster.getPhotoFile() != null) {
            final File photoFile = photoFileFor(goodsMaster);

            if (photoFile.exists()) {
                LogUtil.logDebug(TAG, "image width " + photoView.getWidth() + " height : " + photoView.getHeight());
                showPhoto(photoFile);
            } else {
                LogUtil.logDebugFormat(TAG, "file not exists : %s", photoFile.getPath());
                clearPhoto();
                ImageSyncUtil.downloadImage(photoFile.getName(), ImageSyncUtil.SyncTarget.SYNC_TARGET_GOODS, this);
            }
        } else {
            clearPhoto();
        }
    }

    @Override
    protected void inflateLayout(LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(R.layout.goods_master_edit_fragment, container, false);

        // In the TapPos or trial package, the commission input is hidden from the layout.
        if (PackageUtil.isTapPosOrTrial()) {
            rootView.findViewById(R.id.commission_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Called by PhotoPermissions once the camera permission is held. The camera writes to
     * WidgetUtil.getCaptureUri, and the same Uri is passed to the crop when the capture returns
     * RESULT_OK.
     */
    void launchCamera() {
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, WidgetUtil.getCaptureUri());
        startActivityForResult(captureIntent, captureRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logDebugFormat(TAG, "onActivityResult %d %d", requestCode, resultCode);
        // The scan is checked first because parseActivityResult returns null for results that did
        // not come from the scanner; other results are told apart by request code.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            // scan
            if (scanResult.getContents() == null) {
                // Null contents mean the scan was cancelled, so the barcode field is left
                // unchanged.
                Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                onBarcodeSelected(scanResult.getContents());
            }
        } else if (requestCode == 1) {
            // category update
            // get original value
            Integer selectedCategoryId = ((Category) categorySpinner.getSelectedItem()).getId();
            // The id of the current selection is read before the adapter is replaced, since the
            // new adapter starts from its default position.
            LogUtil.logDebug(TAG, "original selected " + selectedCategoryId);

            // Repeats the list build from setupViews, so categories changed in the editor appear
            // here.
            List<Category> itemDetailCategoryList = CategoryRepository.findAll(1);
            Category defaultCategory = new Category();
            defaultCategory.setCategoryName(getString(R.string.not_classified));
            itemDetailCategoryList.add(0, defaultCategory);
            ArrayAdapter<Category> adp = new ArrayAdapter<Category>(getActivity(), android.R.layout.simple_spinner_dropdown_item, itemDetailCategoryList);
            categorySpinner.setAdapter(adp);
            // select original value
            if (itemDetailCategoryList.size() != 0) {
                // Starts at 1 to skip the placeholder. If the earlier category is gone, or the
                // placeholder was selected, the new adapter's default selection stays.
                for (int i = 1; i < itemDetailCategoryList.size(); i++) {
                    if (itemDetailCategoryList.get(i).getId().equals(selectedCategoryId)) {
                        categorySpinner.setSelection(i);
                    }
                }
            }
        } else if (requestCode == UCrop.REQUEST_CROP){
            handleCropResult(resultCode, data);
        } else if (requestCode == captureRequestCode && resultCode == Activity.RESULT_OK) {
            // Crops the captured photo from the same Uri the camera wrote to.
            startCrop(WidgetUtil.getCaptureUri());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Registered during attach because result launchers must be registered before the fragment
        // is created. A result with no data Intent is ignored.
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getData() != null) {
                            startCrop(result.getData().getData());
                        }
                    }
                });
    }

    void onScanned(String requestKey,@NonNull  String bundle) {
        // The first argument is used as the barcode; the bundle argument is not read.
        onBarcodeSelected(requestKey);
    }

    @Override
    public void onSyncFinished(boolean succeeded) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to PhotoPermissions, which dispatches on the request codes it used.
        PhotoPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    void onStoragePermissionGranted() {
        // Reached directly when storage permission is already held, or after it is granted.
        launchImagePicker();
    }

    void showStoragePermissionDenied() {
        Toast.makeText(getActivity(), getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
    }

    void showCameraPermissionDenied() {
        Toast.makeText(getActivity(), getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileDownloaded(File file) {
        // Called by ImageSyncUtil with the downloaded file, which is shown in place of the
        // placeholder.
        showPhoto(file);
    }
}
