/*
 * Adds, edits and deletes a single expense record with an optional receipt photo. setupContent
 * wires the form. An expense passed in the intent puts the form in edit mode through populateForm;
 * otherwise defaults are used. Price edits and tax rate changes feed updateTotals, which shows tax
 * and total under the inclusive or exclusive tax setting. Photos come from the gallery or camera
 * launchers and go through the UCrop cropper into one fixed cache file. newImage records that this
 * file must be copied into the expense directory and uploaded when saveExpense writes the record.
 */
package au.com.alrirex.activity.account;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.db.mgr.CategoryRepository;
import app.db.mgr.ExpenseMgr;
import org.apache.commons.io.FileUtils;
import app.ui.DatePickerUtil;
import app.ui.WidgetUtil;
import app.util.AppConstants;
import app.util.LogUtil;
import app.util.FontAwesomeDrawable;
import app.util.FormatUtil;
import app.util.ImageSyncUtil;
import app.util.ImageUtil;
import app.util.AppPreferences;
import app.util.TaxCalculator;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.admin.masterdata.ItemCategoryActivity;
import au.com.alrirex.activity.admin.masterdata.TaxRateActivity;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Expense;
import au.com.alrirex.db.entity.PriceItem;
import au.com.alrirex.util.widget.TaxRateSpinner;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class ExpenseEditActivity extends BaseActivity implements ImageSyncUtil.SyncListener {
    /**
     * Static, and reassigned on every setupContent. hasPhoto compares the image view's drawable to
     * this object by identity, so the view counts as empty only while it holds this exact
     * instance.
     */
    private static Drawable placeholderDrawable;
    ActivityResultLauncher<Intent> galleryLauncher;
    ActivityResultLauncher<Intent> cameraLauncher;
    Spinner expenseTypeSpinner;
    EditText paymentDateInput, priceInput, memoInput;
    AutoCompleteTextView supplierInput;
    Button addButton, saveButton, clearButton, deleteButton;
    Expense expense;
    TextView taxView, totalView;
    TaxRateSpinner taxRateSpinner;
    /**
     * Holds the rate of the current tax rate spinner entry. It is updated on each selection and
     * read by updateTotals and saveExpense.
     */
    private double taxRate = 0.0;
    List<String> suppliers;
    ArrayAdapter<String> supplierAdapter;
    private ImageView receiptImage;
    /**
     * Set only after a successful crop. It tells saveExpense to copy the cropped cache file into
     * the receipt directory. It is reset by clearForm, populateForm and the photo clear button.
     */
    private boolean newImage;

    // start crop activity
    private void startCrop(Uri inputUri) {
        // Output always goes to the same cache file, so each crop overwrites the last one, and the
        // 1:1 ratio forces a square image. The result comes back through onActivityResult with
        // UCrop.REQUEST_CROP.
        UCrop.of(inputUri, Uri.fromFile(cropOutputFile()))
                .withAspectRatio(1f, 1f)
                .start(this);
    }

    private void clearForm() {
        // Dropping expense returns the form to add mode, so only the add button is shown and the
        // next save creates a fresh Expense. The tax rate spinner is not reset, so taxRate keeps
        // its last value.
        expense = null;
        addButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        paymentDateInput.setText(FormatUtil.formatDateOnly(new Date()));
        expenseTypeSpinner.setSelection(0);
        // Emptying the price fires the text watcher, so updateTotals runs and writes a zero tax
        // and total. The tax view is then blanked by the next line.
        priceInput.setText("");
        taxView.setText("");
        memoInput.setText("");
        supplierInput.setText("");
        clearReceipt();
        newImage = false;
    }

    private void updateTotals() {
        // When readDouble gives null, as for an empty field, the price counts as 0.
        double price = FormatUtil.readDouble(priceInput) == null ? 0d : FormatUtil.readDouble(priceInput);
        price = TaxCalculator.roundAmount(price);
        // With inclusive tax the entered price already holds the tax, so the tax is extracted from
        // it and the total equals the price. With exclusive tax the tax is added on top. For
        // example, if percentOf returns 10 for a price of 100, the total shown is 110.
        double tax = TaxCalculator.roundAmount(AppPreferences.isTaxInclusive()
                ? TaxCalculator.extractTax(price, taxRate)
                : TaxCalculator.percentOf(price, taxRate));
        taxView.setText(FormatUtil.formatNumberPlain(tax));
        double total = AppPreferences.isTaxInclusive() ? price : price + tax;
        totalView.setText(FormatUtil.formatNumber(total, true));
    }

    private File receiptFileFor(Expense expense) {
        // Needs a non-null expense. Returns null when no receipt name is stored, so callers check
        // the result before calling delete.
        if (expense.getReceiptFile() == null) {
            return null;
        }

        return new File(AppConstants.EXPENSE_DIR, expense.getReceiptFile());
    }

    private void handleCropResult(int resultCode, Intent data) {
        // Only a successful crop shows the new image and sets newImage. A cancelled crop leaves
        // the previous photo and flag unchanged. An error shows UCrop's message in a toast.
        if (resultCode == RESULT_OK) {
            LogUtil.logDebug(logTag, "setting cropped image");
            showReceipt(cropOutputFile());
            newImage = true;
        } else if (resultCode == UCrop.RESULT_ERROR) {
            Toast.makeText(this, UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void pickImageFromGallery() {
        // Allowed MIME types
        String[] mimeTypes = {"image/jpeg", "image/png"};

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);

        // Apply MIME types
        galleryIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

        // galleryLauncher is assigned near the end of setupContent, so this works only after setup
        // has run.
        galleryLauncher.launch(galleryIntent);
    }

    private void saveExpense(boolean isNew) {
        // Each empty mandatory field adds its label to a comma-separated list. For example, a
        // missing date and price give the payment-date and net labels joined by ", " inside the
        // common mandatory message.
        if (FormatUtil.isEmptyEditText(paymentDateInput) ||
                FormatUtil.isEmptyEditText(priceInput) ||
                expenseTypeSpinner.getSelectedItem() == null) {
            String msg = "";
            if (FormatUtil.isEmptyEditText(paymentDateInput)) {
                msg += getString(R.string.payment_date);
            }
            if (FormatUtil.isEmptyEditText(priceInput)) {
                if (msg.length() != 0) {
                    msg += ", ";
                }
                msg += getString(R.string.net);
            }
            if (expenseTypeSpinner.getSelectedItem() == null) {
                if (msg.length() != 0) {
                    msg += ", ";
                }
                msg += getString(R.string.category);
            }

            String errorMessage = getString(R.string.msg_mandate_common, msg);
            showError(errorMessage);
            return;
        }

        // A non-empty price can still fail to parse, and that case gets its own not-valid message.
        Double v = FormatUtil.readDouble(priceInput);
        if (v == null) {
            showError(getString(R.string.msg_not_valid_common, getString(R.string.net)));
            return;
        }

        // In edit mode the expense loaded in setupContent is changed in place. In add mode a fresh
        // Expense replaces it.
        if (isNew) {
            expense = new Expense();
        }
        expense.setCategoryId(((Category) expenseTypeSpinner.getSelectedItem()).getId());
        expense.setPaymentDate(FormatUtil.parseDate(paymentDateInput.getText().toString()));
        // The stored price always includes tax. Under exclusive tax the tax part is added here, so
        // an entered 100 with a rate that gives 10 is stored as 110. populateForm subtracts
        // getTax() again to show the net amount.
        expense.setPrice(v + (AppPreferences.isTaxInclusive() ? 0d : TaxCalculator.percentOf(v, taxRate)));
        expense.setTaxRate(taxRate);
        expense.setMemo(memoInput.getText().toString());
        expense.setSupplier(supplierInput.getText().toString());

        // A new crop replaces any earlier receipt. The old file is deleted first, then a fresh
        // name is built, the cropped cache file is copied under it, and the copy is uploaded.
        if (newImage) {
            try {
                if (expense.getReceiptFile() != null) {
                    receiptFileFor(expense).delete();
                }
                String fileName = ImageUtil.buildFileName(ImageUtil.ImageFormat.JPG);
                LogUtil.logDebugFormat(logTag, "setting photoFlg to %b", hasPhoto());
                expense.setReceiptFile(fileName);
                FileUtils.copyFile(cropOutputFile(), receiptFileFor(expense));
                ImageSyncUtil.uploadImage(receiptFileFor(expense), ImageSyncUtil.SyncTarget.SYNC_TARGET_EXPENSE);
            } catch (IOException e) {
                LogUtil.logDebugFormat(logTag, "image save failed : %s", e.getMessage());
                expense.setReceiptFile(null);
                if (!isNew) {
                    ExpenseMgr.update(expense);
                }
            }
        } else {
            // Without a new crop, an empty image view means the user cleared the photo, so the
            // stored file and name are removed. A shown existing receipt is kept as it is.
            if (!hasPhoto()) {
                LogUtil.logDebug(logTag, "photo is empty");
                if (receiptFileFor(expense) != null) {
                    receiptFileFor(expense).delete();
                    expense.setReceiptFile(null);
                }
            } else {
                LogUtil.logDebug(logTag, "isNewImage false but hasImage");
            }
        }

        if (isNew) {
            ExpenseMgr.insert(expense);
        } else {
            ExpenseMgr.update(expense);
        }
        Toast.makeText(this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
        // The result is set before finishing so the calling screen can tell that data changed.
        setResult(RESULT_OK);
        finish();
    }

    private void populateForm() {
        paymentDateInput.setText(FormatUtil.formatDateOnly(expense.getPaymentDate()));
        // This list must be the same category group given to the spinner adapter in setupContent,
        // because positions are matched by index. If no id matches, the spinner keeps its current
        // selection.
        List<Category> categoryList = CategoryRepository.findAll(2);
        for (int i = 0; i < categoryList.size(); i++) {
            if (categoryList.get(i).getId().equals(expense.getCategoryId())) {
                expenseTypeSpinner.setSelection(i);
            }
        }
        // Shows the net amount. Under exclusive tax the stored tax is taken off the stored gross,
        // so a stored 110 with tax 10 shows 100.
        priceInput.setText(FormatUtil.formatNumberPlain(expense.getPrice()
                - (AppPreferences.isTaxInclusive() ? 0d : expense.getTax())));
        taxView.setText(FormatUtil.formatNumberPlain(expense.getTax()));
        memoInput.setText(expense.getMemo());
        // The stored rate is applied to taxRate and handed to the spinner so its selection
        // matches. updateTotals at the end recomputes the tax from this rate.
        taxRate = expense.getTaxRate();
        taxRateSpinner.selectOrCreateRate(taxRate, true);
        supplierInput.setText(expense.getSupplier());
        addButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);
        deleteButton.setVisibility(View.VISIBLE);
        newImage = false;

        // When the receipt file is missing locally, the placeholder is shown and a download is
        // started. onFileDownloaded shows the image once it arrives.
        if (expense.getReceiptFile() != null) {
            LogUtil.logDebug(logTag, "receipt photo should exist");
            File file = receiptFileFor(expense);
            if (file.exists()) {
                LogUtil.logDebug(logTag, "receipt file exists");
                showReceipt(file);
            } else {
                LogUtil.logDebugFormat(logTag, "file not exists : %s", file.getPath());
                clearReceipt();
                ImageSyncUtil.downloadImage(file.getName(), ImageSyncUtil.SyncTarget.SYNC_TARGET_EXPENSE, this);
            }
        } else {
            clearReceipt();
        }
        // Recomputes tax and total from the restored price and rate, overwriting the stored tax
        // shown just above.
        updateTotals();
    }

    /**
     * The sync outcome is not acted on. Only a downloaded file changes the view.
     */
    @Override
    public void onSyncFinished(boolean success) {
    }

    @Override
    public void onFileDownloaded(File file) {
        // newImage stays false here, so a later save keeps the existing receipt name.
        showReceipt(file);
    }

    @Override
    protected void onBeforeSetup() {
        // This runs in the pre-setup hook, so on tablets the dialog theme is applied before the
        // layout is inflated.
        super.onBeforeSetup();
        if (BaseApplication.tablet) {
            applyDialogTheme();
        }
    }

    @Override
    protected void setupContent() {
        setTitle(R.string.add_edit);
        setContentView(R.layout.expense_add_edit);

        if (BaseApplication.tablet) {
            // The dialog uses 90% of the screen height, and 55% of the width on extra-large
            // screens or 65% otherwise. For example, an extra-large 1600 by 1000 screen gives a
            // width of 880 and a height of 900.
            int height = (int) (0.9 * BaseApplication.screenHeight);
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            int width;
            if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                width = (int) (BaseApplication.screenWidth * 0.55);
            } else {
                width = (int) (BaseApplication.screenWidth * 0.65);
            }
            getWindow().setLayout(width, height);
        }

        Intent intent = getIntent();
        // A passed expense means edit mode; null means add mode.
        expense = (Expense) intent.getSerializableExtra("expense");

        // init views
        paymentDateInput = (EditText) findViewById(R.id.payment_date);
        paymentDateInput.setText(FormatUtil.formatDateOnly(new Date()));
        priceInput = (EditText) findViewById(R.id.price);
        taxView = (TextView) findViewById(R.id.tax);
        taxRateSpinner = (TaxRateSpinner) findViewById(R.id.tax_rate_spinner);
        totalView = (TextView) findViewById(R.id.total);

        WidgetUtil.setNumericInputType(priceInput);
        TextView labelView = (TextView) findViewById(R.id.tax_label);

        // Whatever the result, the spinner is rebuilt after the user returns from the tax rate
        // screen, so added or changed rates appear.
        ActivityResultLauncher<Intent> taxRateLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                taxRateSpinner.setup();
            }
        });

        // The label shows the tax word followed by the included or excluded word in brackets. The
        // whole text is one link to the tax rate screen.
        SpannableStringBuilder builder = new SpannableStringBuilder(String.format("%s (%s)",
                getString(R.string.tax),
                getString(AppPreferences.isTaxInclusive() ? R.string.included : R.string.excluded)));
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // The current intent, with any expense extra it holds, is reused with its target
                // class switched to TaxRateActivity.
                Intent intent = getIntent();
                intent.setClass(ExpenseEditActivity.this, TaxRateActivity.class);
                taxRateLauncher.launch(intent);
            }
        }, 0, builder.length(), 0);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        labelView.setMovementMethod(LinkMovementMethod.getInstance());
        labelView.setText(builder, TextView.BufferType.SPANNABLE);

        taxRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Each spinner change stores the new rate and re-runs the totals.
                taxRate = ((PriceItem) taxRateSpinner.getItemAtPosition(i)).getRate();
                updateTotals();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // Focusing the price wipes it, even a value loaded for editing. The text watcher
                // then resets the totals to zero.
                if (focus) {
                    // clear value on focus
                    priceInput.setText(null);
                }
            }
        });
        priceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateTotals();
            }
        });
        memoInput = (EditText) findViewById(R.id.memo);
        // Callers can prefill the form. Goods info fills the memo, while a commission value and
        // explanation fill the price and memo.
        if (intent.getBooleanExtra("fromGoods", false)) {
            LogUtil.logDebug(logTag, "from goods : " + intent.getStringExtra("goodsInfo"));
            memoInput.setText(intent.getStringExtra("goodsInfo"));
        } else if (intent.getBooleanExtra("fromCommission", false)) {
            priceInput.setText(intent.getStringExtra("commissionVal"));
            memoInput.setText(intent.getStringExtra("commissionExp"));
        }
        supplierInput = (AutoCompleteTextView) findViewById(R.id.supplier);

        // setup expense type spinner
        expenseTypeSpinner = (Spinner) findViewById(R.id.expense_type_spinner);
        // The same category group is used here, in populateForm and in the category reload, so
        // spinner positions line up.
        List<Category> categoryList = CategoryRepository.findAll(2);
        ArrayAdapter<Category> expenseTypeAdapter = new ArrayAdapter<Category>(this, R.layout.spinner_textview, categoryList);
        expenseTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        expenseTypeSpinner.setAdapter(expenseTypeAdapter);

        // setup date picker dialog
        paymentDateInput.setInputType(InputType.TYPE_NULL);
        DatePickerUtil.setupDatePicker(paymentDateInput);

        // init button
        addButton = (Button) findViewById(R.id.button_add);
        saveButton = (Button) findViewById(R.id.button_save);
        clearButton = (Button) findViewById(R.id.button_clear_selected);
        deleteButton = (Button) findViewById(R.id.button_delete);
        // The form starts in add mode; populateForm switches it to the edit buttons.
        saveButton.setVisibility(View.GONE);
        clearButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);

        // init photo views
        receiptImage = findViewById(R.id.receipt_image);

        // add button
        findViewById(R.id.photo_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Photo selection starts with a storage permission request.
                // onRequestPermissionsResult passes the outcome to ReceiptPhotoHelper.
                ReceiptPhotoHelper.requestStoragePermission(ExpenseEditActivity.this);
            }
        });
        // clear button
        findViewById(R.id.photo_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the view is reset here. The stored file is removed on save, because
                // hasPhoto is then false.
                clearReceipt();
                newImage = false;
            }
        });
        // camera button
        findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReceiptPhotoHelper.requestCameraPermission(ExpenseEditActivity.this);
            }
        });

        // set empty image
        placeholderDrawable = new FontAwesomeDrawable(
                "fa-camera",
                (int) ((getResources().getDimension(R.dimen.goods_photo_edit_size) / BaseApplication.density) * 0.4d),
                Color.GRAY, this);

        if (expense != null) {
            populateForm();
        } else {
            // In add mode taxRate is read straight from the spinner after the default is chosen,
            // without waiting for the selection listener.
            taxRateSpinner.selectDefaultTaxRate(false);
            taxRate = ((PriceItem) taxRateSpinner.getSelectedItem()).getRate();
            clearReceipt();
        }

        // Existing supplier names feed the autocomplete list.
        suppliers = ExpenseMgr.getSuppliers();
        supplierAdapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, suppliers);
        supplierInput.setAdapter(supplierAdapter);

        // set listener
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveExpense(true);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveExpense(false);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The receipt file is removed before the record. The delete button is visible only
                // in edit mode, where expense is set.
                if (receiptFileFor(expense) != null) {
                    receiptFileFor(expense).delete();
                }
                ExpenseMgr.delete(expense.getId());
                setResult(RESULT_OK);
                finish();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearForm();
            }
        });

        ActivityResultLauncher<Intent> categoryLauncher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // reload categories and restore the previous selection
                        BaseEntity currentCategory = (Category) expenseTypeSpinner.getSelectedItem();
                        List<Category> categoryList =
                                CategoryRepository.findAll(2);
                        ArrayAdapter<Category> expenseTypeAdapter = new ArrayAdapter<Category>(
                                ExpenseEditActivity.this, R.layout.spinner_textview, categoryList);
                        expenseTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        expenseTypeSpinner.setAdapter(expenseTypeAdapter);

                        // Matching by id keeps the previous choice even if the reloaded list order
                        // changes. If the category is gone, the new adapter's first entry stays
                        // selected.
                        if (currentCategory != null) {
                            Integer selectedId = currentCategory.getId();
                            LogUtil.logDebug(logTag, "original selected " + selectedId);
                            for (int i = 0; i < categoryList.size(); i++) {
                                if (categoryList.get(i).getId().equals(selectedId)) {
                                    expenseTypeSpinner.setSelection(i);
                                }
                            }
                        }
                    }
                });
        // for item category
        findViewById(R.id.button_category).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ExpenseEditActivity.this, ItemCategoryActivity.class);
                intent.putExtra("itemCategoryMode", 2);
                categoryLauncher.launch(intent);
            }
        });
        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // crop
        galleryLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // A cancelled pick returns no data and is ignored. Otherwise the chosen
                        // content URI goes to the cropper.
                        if (result.getData() != null) {
                            startCrop(result.getData().getData());
                        }
                    }
                }
        );

        cameraLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The camera wrote to the capture URI passed in captureImage, so the
                        // cropper reads from that same URI.
                        if (result.getResultCode() == RESULT_OK) {
                            startCrop(WidgetUtil.getCaptureUri());
                        }
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent imageReturnedIntent) {
        super.onActivityResult(reqCode, resCode, imageReturnedIntent);
        LogUtil.logDebugFormat(logTag, "onActivityResult %d %d", reqCode, resCode);

        // UCrop results arrive through this callback because startCrop uses UCrop.start(this)
        // rather than a result launcher.
        if (reqCode == UCrop.REQUEST_CROP) {
            handleCropResult(resCode, imageReturnedIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ReceiptPhotoHelper.handlePermissionResult(this, requestCode, grantResults);
    }

    private File cropOutputFile() {
        // One fixed file in the cache dir is used. Each crop overwrites it, and saveExpense copies
        // it out under a fresh name.
        return new File(getCacheDir(), "cropped");
    }

    private boolean hasPhoto() {
        // This is an identity check, so any other drawable, including a decoded receipt bitmap,
        // counts as a photo.
        return receiptImage.getDrawable() != placeholderDrawable;
    }

    private void showReceipt(File file) {
        receiptImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The view may not be laid out yet, as when populateForm runs during setup. A width of 0
        // therefore falls back first to the measured width, then to the photo edit dimension.
        int targetSize = receiptImage.getWidth();
        // fall back to the measured width
        if (targetSize == 0) {
            targetSize = receiptImage.getMeasuredWidth();
        }
        // fall back to the default photo size
        if (targetSize == 0) {
            targetSize = getResources().getDimensionPixelSize(R.dimen.goods_photo_edit_size);
        }
        LogUtil.logDebugFormat(logTag, "setting receipt imag　%d %d %d", receiptImage.getWidth(), receiptImage.getHeight(), targetSize);
        // The bitmap is decoded against a square target of this size instead of the image's full
        // size.
        receiptImage.setImageBitmap(ImageUtil.decodeFittedBitmap(file.getPath(), targetSize, targetSize));
        // Once a receipt is shown, tapping it opens a zoom dialog for the same file.
        receiptImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logDebug(logTag, "image clicked");
                ImageUtil.createZoomDialog(ExpenseEditActivity.this, file).show();
            }
        });
    }

    private void clearReceipt() {
        receiptImage.setScaleType(ImageView.ScaleType.CENTER);
        receiptImage.setImageDrawable(placeholderDrawable);
        // Removing the click listener stops the placeholder from opening a zoom dialog.
        receiptImage.setOnClickListener(null);
    }

    void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full image to the capture URI. The camera launcher's callback then
        // crops from there.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, WidgetUtil.getCaptureUri());
        cameraLauncher.launch(intent);
    }

    void openGallery() {
        pickImageFromGallery();
    }

    void warnCameraPermission() {
        // Shown when camera permission is not granted; the storage case uses the same message.
        Toast.makeText(this, getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
    }

    void warnStoragePermission() {
        Toast.makeText(this, getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
    }
}
