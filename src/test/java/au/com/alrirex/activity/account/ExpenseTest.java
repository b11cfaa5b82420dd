/*
 * Exercises the expense screens under Robolectric, seeding rows through ExpenseMgr and the helpers
 * shared from AccountingJobsTest before building each activity. Each test starts with home().
 * Results are then read from rendered views, from the dialog, toast or started intent that
 * Robolectric's shadows record, or from the CSV the activity writes into FileUtil's cache
 * directory. The photo test chains two activity results, the picker's and then the cropper's, and
 * feeds them back in that order.
 */
package au.com.alrirex.activity.account;

import static au.com.alrirex.activity.account.AccountingJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.db.mgr.ExpenseMgr;
import app.util.AppConstants;
import app.util.FileUtil;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Expense;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Expenses: the summary by category, the category filter and export, the form's checks and the receipt photo. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExpenseTest {

    /**
     * Inserts one expense dated now at a 10 percent tax rate, and returns the same object passed
     * to ExpenseMgr.insert. The summary test shows the price is tax-inclusive: 110 splits into 100
     * net and 10 tax.
     */
    static Expense expense(Category c, double price, String supplier) {
        Expense e = new Expense();
        e.setCategoryId(c.getId());
        e.setPaymentDate(new Date());
        e.setPrice(price);
        e.setTaxRate(10.0);
        e.setSupplier(supplier);
        ExpenseMgr.insert(e);
        return e;
    }

    @Test
    public void summaryByCategoryFilterAndExport() throws Exception {
        home();
        Category rent = expenseCategory("Rent");
        Category stock = expenseCategory("Stock");
        expense(rent, 110, "Landlord");
        expense(stock, 22, "Acme");
        expense(stock, 33, "Acme");
        ExpenseManagementActivity a = Robolectric.buildActivity(ExpenseManagementActivity.class).setup().get();
        // Gross prices are 110 + 22 + 33 = 165, and with 10 percent tax included, net is 165 / 1.1
        // = 150 and tax is 15. The net total is awaited first, and only then are the other two
        // fields read.
        waitFor(() -> "150.00".equals(text(a, R.id.total_net)));
        assertEquals("15.00", text(a, R.id.total_tax));
        assertEquals("165.00", text(a, R.id.total_expense));
        ListView byCategory = a.findViewById(R.id.category_expense_list);
        // Row 1 of the per-category list is Stock, whose two expenses give 22 + 33 = 55 gross and
        // 50 net.
        android.view.View second = byCategory.getAdapter().getView(1, null, byCategory);
        assertEquals("Stock", ((TextView) second.findViewById(R.id.category)).getText().toString());
        assertEquals("50.00", ((TextView) second.findViewById(R.id.net)).getText().toString());
        assertEquals("55.00", ((TextView) second.findViewById(R.id.total)).getText().toString());

        ListView list = a.findViewById(R.id.ExpenseListView);
        assertEquals(3, list.getAdapter().getCount());
        ((Spinner) a.findViewById(R.id.category_filter_spinner)).setSelection(2);
        // Spinner position 2 leaves two rows, which matches Stock's two expenses rather than
        // Rent's one.
        idle();
        assertEquals(2, list.getAdapter().getCount());

        // Export starts a chooser rather than opening the file, and the CSV is found in the cache
        // directory by its "expense_" prefix.
        clickLabel(a, "Export");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
        File[] files = new File(FileUtil.getCacheDir().getPath()).listFiles((d, n) -> n.startsWith("expense_"));
        List<String> lines = Files.readAllLines(files[0].toPath());
        // The line after the first is the Rent row, ending in 100.0 (its net), 10.0, the supplier
        // and an empty last field.
        assertEquals(4, lines.size());
        assertTrue(lines.get(1), lines.get(1).endsWith(",Rent,100.0,10.0,Landlord,"));
    }

    @Test
    public void missingAmountIsNamedAndNothingIsSaved() throws Exception {
        home();
        expenseCategory("Rent");
        // A category exists but no amount is typed, so pressing Add must stop on the missing
        // field.
        ExpenseEditActivity edit = Robolectric.buildActivity(ExpenseEditActivity.class).setup().get();
        edit.findViewById(R.id.button_add).performClick();
        idle();
        // The activity stays open and nothing is stored. The dialog text is msg_mandate_common
        // filled with the net label, so it names the missing field.
        assertFalse(edit.isFinishing());
        assertTrue(ExpenseMgr.getAll().isEmpty());
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        assertEquals(edit.getString(R.string.msg_mandate_common, edit.getString(R.string.net)), shown);
    }

    @Test
    public void galleryPhotoIsCroppedAndKeptAsTheReceipt() throws Exception {
        home();
        expenseCategory("Rent");
        // A real 40 x 20 PNG is written to the app cache, so the picker result points at a
        // readable image.
        Application app = RuntimeEnvironment.getApplication();
        File picture = new File(app.getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With READ_EXTERNAL_STORAGE already granted, photo_select starts the ACTION_GET_CONTENT
        // picker, as asserted next.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ExpenseEditActivity edit = Robolectric.buildActivity(ExpenseEditActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(edit);
        edit.findViewById(R.id.photo_select).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Returning the file's URI as the picker result leads the activity to start the crop step,
        // identified by UCrop.REQUEST_CROP.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();

        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        // UCropActivity is only created, and whatever result code and intent it holds at that
        // point are handed back as the crop result.
        ActivityController<UCropActivity> cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create();
        ShadowActivity cropShadow = shadowOf(cropper.get());
        shadow.receiveResult(crop.intent, cropShadow.getResultCode(), cropShadow.getResultIntent());

        ((EditText) edit.findViewById(R.id.price)).setText("10");
        // With a price of 10, Add saves the expense. Its receipt file name must resolve under
        // AppConstants.EXPENSE_DIR to a non-empty file.
        edit.findViewById(R.id.button_add).performClick();
        Expense saved = ExpenseMgr.getAll().get(0);
        assertNotNull(saved.getReceiptFile());
        File kept = new File(AppConstants.EXPENSE_DIR, saved.getReceiptFile());
        assertTrue(kept.length() > 0);
    }

    @Test
    public void cameraIsAskedForAPictureOnlyWithPermission() throws Exception {
        home();
        ExpenseEditActivity edit = Robolectric.buildActivity(ExpenseEditActivity.class).setup().get();
        edit.findViewById(R.id.camera).performClick();
        // Simulates a denied camera request, with request code 2 and grant result -1, which is
        // PackageManager.PERMISSION_DENIED. The activity answers with the
        // msg_need_permission_to_operate toast.
        edit.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA}, new int[] {-1});
        assertEquals(edit.getString(R.string.msg_need_permission_to_operate), ShadowToast.getTextOfLatestToast());

        // Once CAMERA is granted, the same click starts ACTION_IMAGE_CAPTURE for a result, with
        // EXTRA_OUTPUT set so the picture lands where the activity chose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        edit.findViewById(R.id.camera).performClick();
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        assertNotNull(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
    }
}
