/*
 * Offers three maintenance actions, each guarded by a confirmation dialog: erase all data, clear
 * all settings, and remove the demo records. Erasing empties the app's file directories and
 * deletes and recreates the database. It then registers the new database with DbHolder, reapplies
 * settings and reinitialises EntityCache, and finally offers to seed demo data. Removing demo data
 * looks up fixed low ids, lists what it found in the dialog, and on confirmation deletes customers
 * and marks the goods, stylist and service rows with a delete timestamp. Each long job runs on a
 * plain Thread and reports back through a Handler made on the UI thread. All of them share one
 * spinner dialog.
 */
package au.com.alrirex.activity.admin;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.activity.customer.CustomerBasicInfoFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.NamedItem;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.db.entity.WeeklySchedule;
import au.com.alrirex.db.entity.Customer;

import app.db.mgr.StylistDao;
import app.db.mgr.CustomerMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.ServiceMenuDao;
import app.db.mgr.DbHolder;

import app.database.DatabaseHelper;
import app.database.DemoDataSeeder;

import app.util.FormatUtil;
import app.util.AppConstants;
import app.util.EntityCache;
import app.util.LogUtil;
import app.util.PackageUtil;
import app.util.AppPreferences;

import app.ui.AlertDialogBuilder;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.alrirex.tapbiz.R;

public class ResetActivity extends BaseActivity {

    /**
     * One non-cancelable spinner is shared by the erase, seed and demo-removal jobs. Each job
     * shows it before starting its thread and dismisses it in the posted UI callback.
     */
    ProgressDialog resetProgressDialog;

    @Override
    protected void setupContent() {
        setTitle(R.string.reset);
        setContentView(R.layout.reset);

        resetProgressDialog = new ProgressDialog(this);
        resetProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Non-cancelable, so the spinner cannot be dismissed while a background job is still
        // writing files or the database.
        resetProgressDialog.setCancelable(false);

        Button bt = (Button) findViewById(R.id.erase_data);
        bt.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask for confirmation
                AlertDialogBuilder builder = new AlertDialogBuilder(ResetActivity.this);
                builder.setTitle(R.string.confirmation);
                builder.setMessage(R.string.msg_delete_all_data);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resetProgressDialog.show();
                        // Created inside a dialog click, so it is bound to the UI thread. The
                        // worker thread uses it to post toasts and the dialog dismiss back to that
                        // thread.
                        final Handler handler = new Handler();
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure here is logged and shown to the user. The reset still
                                // goes on to replace the database.
                                try { // delete file
                                    // The five directories are cleaned in order. An IOException
                                    // stops the cleaning at the failing directory, so any
                                    // directories after it keep their files, but the database
                                    // steps below still run.
                                    FileUtils.cleanDirectory(new File(AppConstants.CUSTOMER_DIR));
                                    FileUtils.cleanDirectory(new File(AppConstants.CATALOG_DIR));
                                    FileUtils.cleanDirectory(new File(AppConstants.DRAWING_DIR));
                                    FileUtils.cleanDirectory(new File(AppConstants.GOODS_DIR));
                                    FileUtils.cleanDirectory(new File(AppConstants.EXPENSE_DIR));
                                } catch (IOException e) {
                                    LogUtil.logDebug(logTag, e.getMessage());
                                    // Captured as a final String so the posted Runnable on the UI
                                    // thread can show it.
                                    final String error = e.toString();
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ResetActivity.this, error, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                                // delete database
                                getApplicationContext().deleteDatabase("alrirex.db");
                                // initialise database
                                SQLiteDatabase devDB = new DatabaseHelper(ResetActivity.this).getWritableDatabase();
                                DbHolder.setDatabase(devDB);
                                // put new settings
                                BaseApplication baseApp = (BaseApplication) getApplication();
                                // Runs after the new database is in place, since the settings are
                                // written into a fresh store.
                                baseApp.migrateSettings();
                                // initialise cache
                                EntityCache.initialize();

                                // Every UI step runs here on the UI thread: the spinner is closed
                                // and the demo-data question is asked. Yes starts a second worker
                                // thread and No leaves the database empty.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetProgressDialog.dismiss();

                                        // ask for demo data
                                        AlertDialogBuilder builder = new AlertDialogBuilder(ResetActivity.this);
                                        builder.setTitle(R.string.confirmation);
                                        builder.setMessage(R.string.msg_add_demo_data);
                                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                resetProgressDialog.show();
                                                final Handler handler = new Handler();
                                                Thread thread = new Thread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        // add demo data
                                                        DemoDataSeeder seeder = new DemoDataSeeder();
                                                        // Runs off the UI thread. The spinner shown just
                                                        // before stays up until the posted callback below
                                                        // dismisses it.
                                                        seeder.seedDemoData(ResetActivity.this);

                                                        handler.post(new Runnable() {
                                                            public void run() {
                                                                resetProgressDialog.dismiss();

                                                                Toast.makeText(ResetActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                });
                                                thread.start();
                                            }
                                        });
                                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {}
                                        });
                                        builder.create().show();
                                    }
                                });
                            }
                        });
                        thread.start();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                // Only opens BackupRestoreActivity; nothing is erased on this path.
                builder.setNeutralButton(R.string.backup, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(ResetActivity.this, BackupRestoreActivity.class);
                            startActivity(intent);
                        }
                    });
                builder.create().show();
            }
        });

        // The same local variable is reused for the second button; the first button keeps the
        // listener set above.
        bt = (Button) findViewById(R.id.clear_setting);
        bt.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ask for confirmation
                AlertDialogBuilder builder = new AlertDialogBuilder(ResetActivity.this);
                builder.setTitle(R.string.confirmation);
                builder.setMessage(R.string.msg_clear_all_setting);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        // clear all
                        AppPreferences.clearAll(ResetActivity.this);
                        Intent intent = new Intent();
                        intent.setClass(ResetActivity.this, MenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        Toast.makeText(ResetActivity.this, R.string.msg_cleared, Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);
                builder.create().show();
            }
        });

        Button removeDemo = (Button) findViewById(R.id.remove_demo_data);
        removeDemo.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeDemoData();
            }
        });
    }

    /**
     * Builds a comma-separated list of display names for the confirmation message. For example,
     * two items named "Cut" and "Colour" give "Cut, Colour". An entity that is neither a Customer
     * nor a NamedItem adds a null name to the list.
     */
    String joinItemNames(List<? extends BaseEntity> itemList) {
        List<String> name = new ArrayList<>();
        for (BaseEntity item : itemList) {
            String itemName = null;
            if (item instanceof Customer) {
                itemName = ((Customer) item).getName();
            } else if (item instanceof NamedItem) {
                itemName = ((NamedItem) item).getName();
            }
            name.add(itemName);
        }
        return FormatUtil.join(name, ", ");
    }

    /**
     * Runs its lookups on the calling thread to build the message. Only the deletions after
     * confirmation move to a worker thread.
     */
    void removeDemoData() {
        // check if demo data available
        List<Customer> customerList = new ArrayList<>();
        // demo data is id 1, 2, 3
        for (int i = 1; i <= 3; i++) {
            // Customers are kept whenever found, with no active check. The goods, service and
            // stylist loops below keep only active rows, so rows already marked as deleted are
            // left out.
            Customer customer = CustomerMgr.findById(i);
            if (customer != null) {
                customerList.add(customer);
            }
        }
        List<Goods> goodsList = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            Goods goods = GoodsMasterMgr.findById(i);
            if (goods != null) {
                if (goods.isActive()) {
                    goodsList.add(goods);
                }
            }
        }
        List<ServiceMenuMaster> serviceList = new ArrayList<>();
        // Service ids 1 to 4 are checked, but when PackageUtil.isTapGroomApp() is true the loop
        // stops after id 3.
        for (int i = 1; i <= 4; i++) {
            if (PackageUtil.isTapGroomApp()) {
                if (i > 3) {
                    break; // only need 123 for tapGroom
                }
            }
            ServiceMenuMaster service = ServiceMenuDao.findServiceMenuById(i);
            if (service != null) {
                if (service.isActive()) {
                    serviceList.add(service);
                }
            }
        }
        List<WeeklySchedule> stylistList = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            WeeklySchedule stylist = StylistDao.findById(i);
            if (stylist != null) {
                if (stylist.isActive()) {
                    stylistList.add(stylist);
                }
            }
        }

        // construct message
        StringBuffer msg = new StringBuffer();
        msg.append(this.getString(R.string.msg_confirm_delete_demo_data));

        // When PackageUtil.isTapPosOrTrial() is true, the message lists only goods. Otherwise
        // customers, stylists and services are listed first.
        if (!PackageUtil.isTapPosOrTrial()) {
            msg.append(this.getString(R.string.customer));
            msg.append("\n");
            // An empty list shows the not-available text instead of an empty line. For example, if
            // no customer with id 1 to 3 exists, that section reads not-available.
            msg.append(customerList.size() > 0 ? joinItemNames(customerList) : this.getString(R.string.not_available));

            msg.append("\n\n");
            msg.append(this.getString(R.string.stylist));
            msg.append("\n");
            msg.append(stylistList.size() > 0 ? joinItemNames(stylistList) : this.getString(R.string.not_available));

            msg.append("\n\n");
            msg.append(this.getString(R.string.service_menu));
            msg.append("\n");
            msg.append(serviceList.size() > 0 ?
                    joinItemNames(serviceList) : this.getString(R.string.not_available));
            msg.append("\n\n");
        }

        // The goods section is appended in every case, after the other sections when they are
        // present.
        msg.append(this.getString(R.string.goods)).append("\n")
           .append(goodsList.size() > 0 ?
            joinItemNames(goodsList) : this.getString(R.string.not_available));
        msg.append("\n\n");

        // ask for confirmation
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setTitle(R.string.confirmation);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                resetProgressDialog.show();
                final Handler handler = new Handler();
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // delete one by one
                        for (Customer c : customerList) {
                            // Customers go through CustomerBasicInfoFragment.deleteCustomer. The
                            // other kinds are not removed: each row gets a delete timestamp and is
                            // written back with its own update call.
                            CustomerBasicInfoFragment.deleteCustomer(c);
                        }
                        for (Goods v : goodsList) {
                            // Each row gets its own new Date taken at the moment it is processed,
                            // so the timestamps within one run can differ slightly.
                            v.setDeleteTstamp(new Date());
                            GoodsMasterMgr.update(v);
                        }
                        for (WeeklySchedule st : stylistList) {
                            st.setDeleteTstamp(new Date());
                            StylistDao.update(st);
                        }
                        for (ServiceMenuMaster s : serviceList) {
                            s.setDeleteTstamp(new Date());
                            ServiceMenuDao.updateServiceMenu(s);
                        }

                        // notify ui
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                resetProgressDialog.dismiss();
                                Toast.makeText(ResetActivity.this, R.string.msg_deleted, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                thread.start();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.create().show();
    }

}
