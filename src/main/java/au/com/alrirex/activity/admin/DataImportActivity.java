/*
 * Moves customer and goods data in and out as CSV, and pulls customers from the device contacts.
 * An import button lists Dropbox files through DropboxFileListCallback. The chosen file goes to
 * ImportFileTask, which downloads and parses it off the main thread, and after the user confirms,
 * EntityRegisterTask stores the entities. The mode number, 1 for customers and 2 for goods, is
 * picked from the pressed button and carried through both tasks, where it selects the parser and
 * the save path. Contact import loads contacts in ContactLoadTask, lets the user tick rows, and
 * saves them with CustomerRegisterTask. Exports write a CSV into the cache directory.
 */
package au.com.alrirex.activity.admin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.PriceItem;

import app.db.mgr.CategoryRepository;
import app.db.mgr.CustomerMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.TaxRateDao;

import app.csv.CsvReader;
import com.opencsv.CSVWriter;

import app.dropbox.DropboxClient;
import app.dropbox.DropboxFileListTask;
import app.dropbox.DropboxManager;

import app.ui.AlertDialogBuilder;
import app.ui.ListDialogFragment;
import app.ui.WidgetUtil;

import app.util.DateFormatter;
import app.util.FileUtil;
import app.util.FormatUtil;
import app.util.LogUtil;
import app.util.PackageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.alrirex.tapbiz.R;

public class DataImportActivity extends BaseActivity {

    View.OnClickListener goodsExportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            exportGoods();
        }

    };

    /**
     * Writes the customers from the default search to a CSV with no header row. Its nine columns
     * follow the order parseCustomerCsv reads (name, alias, gender, email, phone, birthday, zip,
     * address, memo), so the file fits the import layout.
     */
    View.OnClickListener customerExportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<Customer> list = CustomerMgr.searchDefault(null);
            // A null or empty result shows a message and returns before any file is touched.
            if (list == null || list.size() == 0) {
                showErrorRes(R.string.msg_no_data_to_export);
                return;
            }

            List<String[]> csvContent = new ArrayList<String[]>();

            // Birthdays are written as dd/MM/yyyy, which is one of the patterns parseCustomerCsv
            // tries on import.
            DateFormatter df = new DateFormatter("dd/MM/yyyy", Locale.US);

            for (Customer cust : list) {
                String[] str = new String[9];
                str[0] = cust.getName();
                str[1] = cust.getAliasName();

                String gencode = cust.getGenderCode();
                // Gender codes are written as the letters parseCustomerCsv maps back: 11 becomes F
                // and 12 becomes M. Any other code, including null, gives an empty cell.
                if ("11".equals(gencode)) {
                    str[2] = "F";
                } else if ("12".equals(gencode)) {
                    str[2] = "M";
                } else {
                    str[2] = "";
                }

                str[3] = cust.getEmail();
                str[4] = cust.getPhoneNumber();
                // A null birthday leaves the cell null. A formatting failure is swallowed, so one
                // bad date does not stop the export.
                try {
                    if (cust.getBirthday() != null) {
                        str[5] = df.format(cust.getBirthday());
                    }
                } catch (Exception e) {
                    // invalid birthday
                }
                str[6] = cust.getZipCode();
                str[7] = cust.getAddress();
                str[8] = cust.getMemo();
                csvContent.add(str);
            }

            // generate csv
            DateFormatter dateFmt = new DateFormatter("yyyyMMdd", Locale.US);
            // The name carries the day as yyyyMMdd, so a second export on the same day reuses the
            // name and replaces the first file, which is deleted before createNewFile.
            String fileName = "cust_data_exp_" + dateFmt.format(new Date()) + ".csv";
            fileName = FormatUtil.sanitizeFileName(fileName);
            File out = new File(FileUtil.getCacheDir(), fileName);
            if (out.exists()) {
                out.delete();
            }
            try {
                if (out.createNewFile()) {
                    // Passing false to opencsv's writeAll quotes only the fields that need
                    // quoting, not every field; the finally block closes the writer even if
                    // writing throws.
                    CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(out)));
                    try {
                        csvWriter.writeAll(csvContent, false);
                    } finally {
                        csvWriter.close();
                    }
                }
            } catch (IOException e) {
                // On a write failure the error is shown to the user.
                e.printStackTrace();
                showError(getString(R.string.msg_error_retry_later, e.getMessage()));
                return;
            }
            // The message gives the file name and the cache folder it was written to, because this
            // export is not shared onward.
            final String msg = getString(R.string.msg_data_exported, fileName, FileUtil.getCacheDir());
            showInfo(msg);
        }
    };

    /**
     * Builds a goods CSV with a localized header row, writes it to the cache directory under a
     * per-day name, and passes the file to WidgetUtil.shareFile. An empty result shows a message
     * and writes nothing.
     */
    void exportGoods() {
        List<Goods> list = GoodsMasterMgr.findAllIncludingDeleted();
        if (list == null || list.size() == 0) {
            showErrorRes(R.string.msg_no_data_to_export);
            return;
        }

        // generate csv
        List<String[]> csvList = new ArrayList<String[]>();
        // header
        String[] header = new String[]{
                getString(R.string.name), getString(R.string.barcode), getString(R.string.price),
                getString(R.string.stock), getString(R.string.refill_point),
                getString(R.string.tax_rate), getString(R.string.commission_rate),
                getString(R.string.memo), getString(R.string.category)
        };
        // The header is written as the first row; parseGoodsCsv recognises it by its "name" and
        // "barcode" labels and skips it when this file is imported again.
        csvList.add(header);
        // data
        for (Goods goods : list) {
            // Cells follow the header order, which is also the order parseGoodsCsv reads. Numbers
            // are formatted with FormatUtil, whose parse methods the import uses. The tax rate is
            // written as its numeric rate and the category as its name.
            List<String> gd = new ArrayList<String>();
            gd.add(goods.getName());
            gd.add(goods.getBarcode());
            gd.add(FormatUtil.doubleToString(goods.getPrice()));
            gd.add(FormatUtil.integerToString(goods.getStock()));
            gd.add(FormatUtil.integerToString(goods.getReplenishPoint()));
            gd.add(FormatUtil.doubleToString(goods.getTaxRate().getRate()));
            gd.add(FormatUtil.doubleToString(goods.getCommissionRate()));
            gd.add(goods.getMemo());
            gd.add(goods.getCategory().getName());
            csvList.add(gd.toArray(new String[]{}));
        }
        // generate csv
        DateFormatter dateFmt = new DateFormatter("yyyyMMdd", Locale.US);
        String fileName = "goods_data_exp_" + dateFmt.format(new Date()) + ".csv";
        fileName = FormatUtil.sanitizeFileName(fileName);
        File out = new File(FileUtil.getCacheDir(), fileName);
        // As in the customer export, an existing file with today's name is deleted so
        // createNewFile can create it again.
        if (out.exists()) {
            out.delete();
        }
        try {
            if (out.createNewFile()) {
                CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(out)));
                try {
                    csvWriter.writeAll(csvList, false);
                } finally {
                    csvWriter.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            showError(getString(R.string.msg_error_retry_later, e.getMessage()));
            return;
        }
        // Sharing is reached only after the write succeeded; an IOException returns before this
        // line.
        WidgetUtil.shareFile(this, out);
    }

    private final View.OnClickListener contactImportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The permission result comes back through onRequestPermissionsResult, which hands it
            // to the same ContactsPermissions helper.
            ContactsPermissions.requestContactsPermission(DataImportActivity.this);
        }
    };

    /**
     * Both Dropbox import buttons share this listener. The clicked view is passed on, so its id
     * later tells the confirm listener whether to import customers or goods.
     */
    private final View.OnClickListener importListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // csv import from dropbox
            importFromDropbox(v);
        }
    };

    @Override
    protected void setupContent() {
        setTitle(R.string.data_import);
        setContentView(R.layout.data_import);

        // The switch starts from the stored link state. A toggle goes through DropboxManager and
        // ends in refreshDropboxLinkState, which enables or disables the import buttons.
        CompoundButton dropboxSwitch = (CompoundButton) findViewById(R.id.switch_dropbox_link);
        dropboxSwitch.setChecked(DropboxManager.isLinked());
        dropboxSwitch.setOnCheckedChangeListener(DropboxManager.createLinkChangeListener(this,
                new DropboxManager.DropboxLinkListener() {
                    @Override
                    public void onLinkChanged() {
                        refreshDropboxLinkState();
                    }
                }));

        // set listener
        if (PackageUtil.isTapPosOrTrial()) {
            // In these builds the customer import and contact import sections are hidden, though
            // their buttons still get listeners below.
            findViewById(R.id.customerDataImportLayout).setVisibility(View.GONE);
            findViewById(R.id.googleContactImportLayout).setVisibility(View.GONE);
        }
        findViewById(R.id.button_customer_data_import).setOnClickListener(importListener);
        findViewById(R.id.button_import_from_contact_list).setOnClickListener(contactImportListener);
        findViewById(R.id.button_goods_data_import).setOnClickListener(importListener);

        // The customer export view is shown and wired only in debuggable builds; otherwise it
        // keeps the visibility set in the layout.
        if (BaseApplication.debuggable) {
            findViewById(R.id.cust_data_export).setVisibility(View.VISIBLE);
            findViewById(R.id.cust_data_export).setOnClickListener(customerExportListener);
        }
        findViewById(R.id.goods_data_export).setOnClickListener(goodsExportListener);

        // The format lines and samples below are display text only. They are built from localized
        // strings joined with ", " to show users the column order the parsers expect.
        String join;
        // set CSV format
        // customer
        String[] custCols = new String[]{
                getString(R.string.name), getString(R.string.alias_name),
                "F/M " + "(" + getString(R.string.gender) + ")",
                getString(R.string.email), getString(R.string.tel_no),
                "DD-MM " + "(" + getString(R.string.birthday) + ")",
                getString(R.string.zip_code), getString(R.string.address),
                getString(R.string.memo),};
        // The F/M and DD-MM labels show the gender letters parseCustomerCsv accepts and the first
        // birthday pattern it tries.
        join = FormatUtil.join(custCols, ", ");
        ((TextView) findViewById(R.id.cust_csv_format)).setText(join);
        // sample
        String[] custCol1 = new String[]{
                getString(R.string.demo_user_1), "", "M", "user1@sample.example",
                "0123-456-789", "15-02", "2044",
                "\"" + getString(R.string.demo_user_address_1) + "\"",
                getString(R.string.memo) + "1"
        };
        // As in the first sample, the address is wrapped in quotes so a comma inside it would stay
        // in one field.
        String[] custCol2 = new String[]{
                getString(R.string.demo_user_2), "", "F", "",
                "0123-111-222", "20-04", "",
                "\"" + getString(R.string.demo_user_address_2) + "\"",
                getString(R.string.memo) + "2"
        };
        // The third sample leaves optional cells blank but keeps all nine positions.
        String[] custCol3 = new String[]{
                getString(R.string.demo_user_3), "", "F", "user3@sample.example", "",
                "", "4054", "", ""
        };
        // Each sample row becomes one line of the text view.
        join = FormatUtil.join(new String[]{FormatUtil.join(custCol1, ", "), FormatUtil.join(custCol2, ", "),
                FormatUtil.join(custCol3, ", ")}, "\n");
        ((TextView) findViewById(R.id.cust_csv_sample)).setText(join);
        // goods
        String[] goodsCols = new String[]{
                getString(R.string.goods_name), getString(R.string.barcode), getString(R.string.price),
                getString(R.string.stock), getString(R.string.refill_point),
                getString(R.string.tax_rate), getString(R.string.commission_rate),
                getString(R.string.memo), getString(R.string.goods_category)
        };
        // The goods format mirrors the header exportGoods writes, using the goods-specific name
        // and category labels.
        join = FormatUtil.join(goodsCols, ", ");
        ((TextView) findViewById(R.id.goods_csv_format)).setText(join);
        // goods sample
        String[] gdCol1 = new String[]{
                getString(R.string.demo_goods_name_1), "1234567890",
                getString(R.string.demo_goods_fee_1), "20", "15", "10.0", "25.0",
                getString(R.string.memo) + "1", getString(R.string.goods_category) + "1"
        };
        String row1 = FormatUtil.join(gdCol1, ", ");
        String[] gdCol2 = new String[]{
                getString(R.string.demo_goods_name_2), "1111111111",
                getString(R.string.demo_goods_fee_2), "40", "20", "8.0", "20.0",
                getString(R.string.memo) + "2", getString(R.string.goods_category) + "1"
        };
        String row2 = FormatUtil.join(gdCol2, ", ");
        // The third goods sample stops after the stock column, which shows that trailing columns
        // may be left off; parseGoodsCsv leaves them unset.
        String[] gdCol3 = new String[]{
                getString(R.string.demo_goods_name_3), "",
                getString(R.string.demo_goods_fee_3), "150"
        };
        String row3 = FormatUtil.join(gdCol3, ", ");
        join = FormatUtil.join(new String[]{row1, row2, row3}, "\n");
        ((TextView) findViewById(R.id.goods_csv_sample)).setText(join);
    }

    @Override
    protected void onOrientationResume() {
        // This runs each time the screen comes back. It refreshes the Dropbox client and rereads
        // the link state so the import buttons match a link made or dropped elsewhere.
        super.onOrientationResume();

        LogUtil.logDebug(logTag, "onResume");
        DropboxClient.refresh();
        refreshDropboxLinkState();
    }

    /**
     * Only the two Dropbox import buttons follow the link state; exports and contact import do not
     * depend on it.
     */
    private void refreshDropboxLinkState() {
        // enable / disable dropbox related button
        boolean linked = DropboxManager.isLinked();
        findViewById(R.id.button_customer_data_import).setEnabled(linked);
        findViewById(R.id.button_goods_data_import).setEnabled(linked);
    }

    // Contacts permission callback
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The superclass sees the result first, then the contacts helper receives the request code
        // and grant results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ContactsPermissions.onContactsPermissionResult(this, requestCode, grantResults);
    }

    // import CSV from dropbox
    void importFromDropbox(View v) {

        // The progress opened here is closed by DropboxFileListCallback on both success and error.
        // The listing is asked for the empty path, and the callback keeps v so the import mode can
        // be chosen from its id.
        showProgressWithMessage(null);
        new DropboxFileListTask(DropboxClient.getClient(), new DropboxFileListCallback(this, v)).execute("");
    }

    void importContacts() {
        // ContactLoadTask queries the contacts provider, which needs the contacts permission.
        new ContactLoadTask(this).execute();
    }

    void showPermissionDenied() {
        Toast.makeText(this, getString(R.string.msg_need_permission_to_operate),
                Toast.LENGTH_SHORT).show();
    }

    // parse csv (customer)
    private List<BaseEntity> parseCustomerCsv(File file) {
        // Builds one Customer per row in the column order name, alias, gender, email, phone,
        // birthday, zip, address, memo, with every value trimmed. No header check is made here,
        // unlike parseGoodsCsv.
        List<BaseEntity> entities = new ArrayList<BaseEntity>();
        try {
            CsvReader reader = new CsvReader(new FileReader(file));
            // The formats are tried in order dd-MM, dd/MM/yyyy, dd/MM, yyyy/MM/dd. The day-month
            // forms carry no year, so the birthday's year comes from DateFormatter's default for a
            // missing year. An unparseable birthday is left unset.
            DateFormatter df1 = new DateFormatter("dd-MM", Locale.US);
            DateFormatter df2 = new DateFormatter("dd/MM/yyyy", Locale.US);
            DateFormatter df3 = new DateFormatter("dd/MM", Locale.US);
            DateFormatter df4 = new DateFormatter("yyyy/MM/dd", Locale.US);
            String[] str;
            while ((str = reader.readNext()) != null) {
                // Empty rows and rows with a blank first cell are skipped, so each customer
                // produced has a name.
                if (str.length == 0) {
                    continue;
                }
                if (str[0] == null || str[0].trim().length() == 0) {
                    // skip
                    continue;
                }
                Customer cust = new Customer();
                try {
                    cust.setName(str[0].trim());
                    cust.setAliasName(str[1].trim());
                    // gender
                    if (str[2].trim().equalsIgnoreCase("f")) {
                        cust.setGenderCode("11");
                    } else if (str[2].trim().equalsIgnoreCase("m")) {
                        cust.setGenderCode("12");
                    }
                    cust.setEmail(str[3].trim());
                    cust.setPhoneNumber(str[4].trim());
                    Date date;
                    try {
                        date = df1.parse(str[5].trim());
                        cust.setBirthday(date);
                    } catch (ParseException e) {
                        try {
                            date = df2.parse(str[5].trim());
                            cust.setBirthday(date);
                        } catch (ParseException e2) {
                            try {
                                date = df3.parse(str[5].trim());
                                cust.setBirthday(date);
                            } catch (ParseException e3) {
                                try {
                                    date = df4.parse(str[5].trim());
                                    cust.setBirthday(date);
                                } catch (ParseException e4) {
                                    // nothing to do
                                }
                            }
                        }
                    }
                    cust.setZipCode(str[6].trim());
                    cust.setAddress(str[7].trim());
                    cust.setMemo(str[8].trim());
                } catch (ArrayIndexOutOfBoundsException ae) {
                    // missing trailing columns stay unset
                }
                // The customer is added even when its row was short.
                entities.add(cust);
            }
            // An IOException ends reading and returns the customers parsed so far, possibly none;
            // ImportFileTask reports an empty list as no data found.
            reader.close();
        } catch (IOException e) {
            // nothing todo
        }
        return entities;
    }

    // parse csv (goods)
    private List<BaseEntity> parseGoodsCsv(File file) {
        // Builds one Goods per row in the column order exportGoods writes. Each goods gets a new
        // Category that holds only the name from column 8, and EntityRegisterTask resolves that
        // name when saving.
        List<BaseEntity> goodsList = new ArrayList<BaseEntity>();
        try {
            CsvReader reader = new CsvReader(new FileReader(file));
            String[] str;
            while ((str = reader.readNext()) != null) {
                if (str.length == 0) {
                    continue;
                }
                if (str[0] == null || str[0].trim().length() == 0) {
                    // skip
                    continue;
                }
                // A row counts as the header only when its first two cells equal the localized
                // name and barcode labels that exportGoods writes.
                if (str[0].trim().equals(getString(R.string.name)) && str.length > 1
                        && str[1] != null && str[1].trim().equals(getString(R.string.barcode))) {
                    // header row
                    continue;
                }
                Double dbl;
                Integer in;
                Goods goods = new Goods();
                Category cat = new Category();
                goods.setCategory(cat);
                try {
                    goods.setName(str[0].trim());
                    goods.setBarcode(str[1].trim());
                    // Price, stock and refill point fall back to 0 whether the parse returns null
                    // or throws. For example, the row "Tea, 123, 3.5, , x" gives price 3.5, stock
                    // 0 and refill point 0, and the row then ends, so the later fields stay unset.
                    try {
                        dbl = FormatUtil.parseDouble(str[2].trim());
                        goods.setPrice((dbl == null) ? 0 : dbl);
                    } catch (Exception e) {
                        goods.setPrice(0d);
                    }
                    try {
                        in = FormatUtil.parseInteger(str[3].trim());
                        goods.setStock((in == null) ? 0 : in);
                    } catch (Exception e) {
                        goods.setStock(0);
                    }
                    try {
                        in = FormatUtil.parseInteger(str[4].trim());
                        goods.setReplenishPoint((in == null) ? 0 : in);
                    } catch (Exception e) {
                        goods.setReplenishPoint(0);
                    }
                    // The tax rate is held in a new PriceItem that carries only its rate, set to 0
                    // when the cell is blank or unparseable. EntityRegisterTask later matches this
                    // rate to a stored one or inserts a new one.
                    try {
                        dbl = FormatUtil.parseDouble(str[5].trim());
                        PriceItem tr = new PriceItem();
                        tr.setRate((dbl == null) ? 0 : dbl);
                        goods.setTaxRate(tr);
                    } catch (Exception e) {
                        PriceItem tr = new PriceItem();
                        tr.setRate(0d);
                        goods.setTaxRate(tr);
                    }
                    // Unlike the other numbers, the commission rate stays null when the cell is
                    // blank or unparseable; it does not become 0.
                    try {
                        dbl = FormatUtil.parseDouble(str[6].trim());
                        goods.setCommissionRate(dbl);
                    } catch (Exception e) {
                        goods.setCommissionRate(null);
                    }

                    goods.setMemo(str[7].trim());
                    cat.setCategoryName(str[8].trim());

                } catch (ArrayIndexOutOfBoundsException ae) {
                    // missing trailing columns stay unset
                }
                // As with customers, a short row still adds its goods with the fields read so far.
                goodsList.add(goods);
            }
            reader.close();
        } catch (IOException e) {
            // nothing todo
        }
        return goodsList;
    }

    /**
     * Downloads the chosen Dropbox file in the background, parses it by mode (1 for customers, 2
     * for goods), and asks the user to confirm before anything is saved.
     */
    class ImportFileTask extends AsyncTask<String, Void, List<BaseEntity>> {

        Context context;
        int mode;

        public ImportFileTask(Context context, int mode) {
            this.context = context;
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected List<BaseEntity> doInBackground(String... fileNames) {

            List<BaseEntity> list = null;
            try {
                // The parsers read the file of the same name under the cache directory, which is
                // the directory handed to the download; the local copy is deleted after parsing.
                File file = new File(FileUtil.getCacheDir(), fileNames[0]);
                // download file
                DropboxManager.downloadFile("/" + fileNames[0], FileUtil.getCacheDir(), DropboxClient.getClient());
                // parse
                if (mode == 1) {
                    // for customer
                    list = parseCustomerCsv(file);
                } else if (mode == 2) {
                    // for goods
                    list = parseGoodsCsv(file);
                }
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(final List<BaseEntity> list) {
            hideProgress();
            // A null list and an empty list both produce the same no-data message, and no dialog
            // is shown.
            if (list == null || list.size() == 0) {
                showErrorRes(R.string.msg_no_data_to_import_found);
                return;
            }
            AlertDialogBuilder builder = new AlertDialogBuilder(DataImportActivity.this);
            builder.setTitle(R.string.data_import);
            builder.setMessage(getString(R.string.msg_x_data_loaded, list.size()));
            // OK hands the parsed list, with this task's mode, to EntityRegisterTask. Cancel or
            // dismissing the dialog drops the list, so nothing is stored.
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new EntityRegisterTask(DataImportActivity.this, mode).execute(list);
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            builder.setCancelable(true);
            builder.create().show();
        }
    }

    /**
     * Saves each parsed entity in the background and returns how many were saved. A failure on one
     * row, including a ClassCastException when the entity type does not match the mode, skips just
     * that row.
     */
    private class EntityRegisterTask extends AsyncTask<List<BaseEntity>, Void, Integer> {

        Context context;
        int mode;

        public EntityRegisterTask(Context context, int mode) {
            this.context = context;
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected Integer doInBackground(List<BaseEntity>... params) {
            int cnt = 0;
            // params[0] is the single list passed to execute by ImportFileTask's confirm dialog.
            for (BaseEntity be : params[0]) {
                try {
                    if (mode == 1) {
                        CustomerMgr.register((Customer) be);
                    } else if (mode == 2) {
                        Goods goods = (Goods) be;
                        // resolve category
                        Category cat = goods.getCategory();
                        // A row with a blank category name keeps no category id. Otherwise the
                        // name is looked up with the same second argument, 1, that the insert
                        // uses, and a missing category is inserted. The lookup runs again for each
                        // row, after any insert made for an earlier row.
                        if (!FormatUtil.isEmpty(cat.getCategoryName())) {
                            BaseEntity c = CategoryRepository.findByName(cat.getCategoryName(), 1);
                            if (c == null) {
                                CategoryRepository.insert(cat, 1);
                                // update category id
                                goods.setCategoryId(cat.getId());
                            } else {
                                goods.setCategoryId(c.getId());
                            }
                        }
                        // resolve tax rate
                        List<PriceItem> taxRateList = TaxRateDao.findAll(false);
                        Double rate = goods.getTaxRate().getRate();
                        for (PriceItem tr : taxRateList) {
                            if (rate != null && rate.doubleValue() == tr.getRate().doubleValue()) {
                                // update tax rate id
                                goods.setTaxRateId(tr.getId());
                            }
                        }
                        // if no rate is found, make new one
                        if (goods.getTaxRateId() == null) {
                            // When nothing matched, a rate is created. Its name is the tax-rate
                            // label, a colon, and the percent formatted by FormatUtil, and its id
                            // then goes on the goods.
                            PriceItem tr = new PriceItem();
                            tr.setName(context.getString(R.string.tax_rate)
                                    + ":" + FormatUtil.formatPercent(rate));
                            tr.setRate(rate);
                            TaxRateDao.insert(tr);
                            goods.setTaxRateId(tr.getId());
                        }
                        // Each goods row goes to insert; no lookup of existing goods is made here.
                        GoodsMasterMgr.insert(goods);
                    }
                    // The count includes only rows that did not fail, so the message reports rows
                    // saved.
                    cnt++;
                } catch (Exception e) {
                    // a failed row is not counted
                }
            }
            return cnt;
        }

        @Override
        protected void onPostExecute(Integer cnt) {
            hideProgress();
            // The message reports the count returned by doInBackground, which can be lower than
            // the number of rows confirmed.
            String msg = getString(R.string.msg_x_data_registered, cnt);
            showInfo(msg);
        }
    }

    /**
     * Registers the contacts picked in ContactLoadTask; like EntityRegisterTask, it counts only
     * rows that did not fail.
     */
    private class CustomerRegisterTask extends AsyncTask<List<Customer>, Void, Integer> {

        Context context;

        public CustomerRegisterTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Unlike EntityRegisterTask, this task shows its progress with the executing message.
            showProgressWithMessage(getString(R.string.msg_executing));
        }

        @Override
        protected Integer doInBackground(List<Customer>... params) {
            int cnt = 0;
            for (Customer cust : params[0]) {
                try {
                    CustomerMgr.register(cust);
                    cnt++;
                } catch (Exception e) {
                    // a failed row is not counted
                }
            }
            return cnt;
        }

        @Override
        protected void onPostExecute(Integer cnt) {
            hideProgress();
            String msg = getString(R.string.msg_x_data_registered, cnt);
            showInfo(msg);
        }
    }

    /**
     * Builds an unsaved Customer for each contact that has a phone number, offers the list in a
     * checkable dialog, and passes the ticked rows to CustomerRegisterTask after confirmation. It
     * serves as both the loader and the dialog's selection listener, so the dialog rows must keep
     * the order of contacts.
     */
    private class ContactLoadTask extends AsyncTask<Void, Void, Void> implements ListDialogFragment.ListSelectionListener {

        Context context;
        /**
         * Filled in doInBackground. AsyncTask runs onPostExecute only after that, so the list is
         * complete before it is shown and indexed.
         */
        List<Customer> contacts;

        public ContactLoadTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            showProgressWithMessage(getString(R.string.msg_executing));
        }

        @Override
        protected Void doInBackground(Void... params) {

            ContentResolver cr = getContentResolver();
            // Only contacts with at least one phone number are listed. For each contact, four
            // further queries keyed by its _ID fetch phone, email, birthday and address, and each
            // uses only its first row.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, "has_phone_number > 0 ", null, null);
            contacts = new ArrayList<>();
            while (cur.moveToNext()) {
                Customer customer = new Customer();
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                customer.setName(name);
                // phone
                Cursor pCur = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                if (pCur.moveToFirst()) {
                    // first phone
                    String phone = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    customer.setPhoneNumber(phone);
                }
                pCur.close();
                // email
                Cursor eCur = cr.query(
                        ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                        new String[]{id}, null);
                if (eCur.moveToFirst()) {
                    String email = eCur.getString(eCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS));
                    customer.setEmail(email);
                }
                eCur.close();
                // birthday
                DateFormatter df = new DateFormatter("yyyy-MM-dd");
                Cursor bdCur = cr.query(ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.Contacts.Data.DATA1},
                        ContactsContract.Data.CONTACT_ID + " = ? AND " +
                                ContactsContract.Contacts.Data.MIMETYPE + " = ? AND " +
                                ContactsContract.CommonDataKinds.Event.TYPE + " = ?", new String[]{
                                id, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
                        }, null);
                if (bdCur.moveToFirst()) {
                    try {
                        customer.setBirthday(df.parse(bdCur.getString(0)));
                    } catch (Exception e) {
                        // failed to parse
                    }
                }
                bdCur.close();
                // address
                String addressWhere = ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
                String[] addressWhereParams = new String[]{id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
                Cursor addressCur = cr.query(ContactsContract.Data.CONTENT_URI, null, addressWhere, addressWhereParams, null);
                // The default locale's language decides how the address parts are ordered and
                // joined below.
                String language = Locale.getDefault().getLanguage();
                // Only the first postal address is used. Street, city and region are kept in that
                // order when not empty. For example, "1 Main St", "Springfield" and "State" give
                // "1 Main St, Springfield, State", while under ja, zh or ko the reversed parts
                // join with spaces into "State Springfield 1 Main St".
                if (addressCur.moveToFirst()) {
                    String fullAdd = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
                    String pref = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
                    String city = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
                    List<String> addressParts = new ArrayList<>();
                    if (!FormatUtil.isEmpty(fullAdd)) {
                        addressParts.add(fullAdd);
                    }
                    if (!FormatUtil.isEmpty(city)) {
                        addressParts.add(city);
                    }
                    if (!FormatUtil.isEmpty(pref)) {
                        addressParts.add(pref);
                    }
                    // ja, zh and ko get the parts in reverse order
                    if (language.equals("ja") || language.equals("zh") || language.equals("ko")) {
                        Collections.reverse(addressParts);
                        String reAddress = FormatUtil.join(addressParts, " ");
                        customer.setAddress(reAddress);
                    } else {
                        String address = FormatUtil.join(addressParts, ", ");
                        customer.setAddress(address);
                    }
                    String zip = addressCur.getString(addressCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
                    customer.setZipCode(zip);
                }
                addressCur.close();
                contacts.add(customer);
            }
            cur.close();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            hideProgress();
            // No matching contacts shows a message, and no dialog opens.
            if (contacts.size() == 0) {
                showErrorRes(R.string.msg_no_data_to_import_found);
                return;
            }
            List<List<String>> content = new ArrayList<>();
            // make content
            for (Customer cust : contacts) {
                // Each row shows name, email and phone. Rows stay in the order of contacts, so a
                // row's position indexes contacts in onItemsSelected.
                List<String> custData = new ArrayList<>();
                custData.add(cust.getName());
                custData.add(cust.getEmail());
                custData.add(cust.getPhoneNumber());
                content.add(custData);
            }
            // make header
            String[] header = new String[]{
                    getString(R.string.name),
                    getString(R.string.email),
                    getString(R.string.phone)
            };
            // Passing this as the listener makes the fragment report back to onItemsSelected or
            // onSelectionCancelled.
            ListDialogFragment f = ListDialogFragment.newInstance(content, header, R.string.customer, true, this);
            f.show(getSupportFragmentManager(), "test");

        }

        @Override
        public void onItemsSelected(SparseBooleanArray checkedState) {
            final List<Customer> selected = new ArrayList<Customer>();
            // Only entries whose value is true count. keyAt gives the row position, which is used
            // directly as an index into contacts.
            for (int i = 0; i < checkedState.size(); i++) {
                if (checkedState.valueAt(i)) {
                    int pos = checkedState.keyAt(i);
                    LogUtil.logDebugFormat(logTag, "selected pos : %d", pos);
                    selected.add(contacts.get(pos));
                }
            }
            // Confirming with nothing ticked shows the no-data message, and no dialog opens.
            if (selected.size() == 0) {
                showErrorRes(R.string.msg_no_data_to_import_found);
                return;
            }
            // show confirm dialog
            AlertDialogBuilder builder = new AlertDialogBuilder(DataImportActivity.this);
            builder.setTitle(R.string.data_import);
            builder.setMessage(getString(R.string.msg_x_data_loaded, selected.size()));
            builder.setPositiveButton(R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // selected is final so this listener can pass it to
                            // CustomerRegisterTask, which stores each customer and counts those
                            // stored.
                            new CustomerRegisterTask(DataImportActivity.this).execute(selected);
                        }
                    });
            builder.setNegativeButton(R.string.cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing to do
                        }
                    });
            builder.setCancelable(true);
            builder.create().show();
        }

        @Override
        public void onSelectionCancelled() {
            // nothing todo
        }
    }

}
