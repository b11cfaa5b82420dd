package au.com.alrirex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import app.db.mgr.BookingMgr;
import app.db.mgr.CustomerMgr;
import app.db.mgr.GoodsMasterMgr;
import app.db.mgr.PaymentRepository;
import app.util.EntityCache;
import au.com.alrirex.activity.MenuActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.BookingServiceMenu;
import au.com.alrirex.db.entity.Checkout;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.SaleItem;
import au.com.alrirex.db.entity.ServiceMenuMaster;

/** Drives the app as a user would, and puts data in through the app's own managers. */
public final class Drive {
    private Drive() {}

    /** A crash of one of the app's background threads, reported by the next settle(). */
    private static volatile Throwable crash;

    /** Starts the launcher activity from the manifest's MAIN/LAUNCHER filter and waits for the demo data. */
    public static MenuActivity home() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(c.getPackageName());
        ResolveInfo ri = c.getPackageManager().queryIntentActivities(main, 0).get(0);
        watch();
        MenuActivity home;
        try {
            home = (MenuActivity) Robolectric.buildActivity(Class.forName(ri.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        for (int i = 0; i < 200 && GoodsMasterMgr.findAll().size() < 3; i++) settle();
        settle();
        return home;
    }

    private static final Thread.UncaughtExceptionHandler WATCHER = (thread, e) -> crash = e;
    private static android.app.Application watched;

    /**
     * Catches crashes of the app's background threads from now on. A new test (a new application)
     * starts clean, as a new process would: no crash seen and no FileProvider roots cached.
     */
    private static void watch() {
        if (watched != RuntimeEnvironment.getApplication()) {
            watched = RuntimeEnvironment.getApplication();
            crash = null;
            try {
                Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
                cache.setAccessible(true);
                ((java.util.Map<?, ?>) cache.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        Thread.setDefaultUncaughtExceptionHandler(WATCHER);
    }

    /** Runs the main looper and the app's AsyncTasks until nothing is left to do. */
    public static void settle() {
        watch();
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 500 && quiet < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        if (crash != null) throw new AssertionError("a background task crashed", crash);
    }

    /** Clicks a view past the app's one-second double-tap guard. */
    public static void click(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        v.performClick();
        settle();
    }

    /** Opens the activity the given one started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("no activity started from " + from);
        try {
            T a = (T) Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            settle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the row of a preference screen that shows the given title. */
    public static void clickPreference(PreferenceFragmentCompat f, String title) {
        RecyclerView list = f.getListView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                click(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + title + " in " + texts(list));
    }

    /** Picks the spinner entry that shows the given label, as a user would. */
    public static void pick(android.widget.Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(spinner.getAdapter().getItem(i).toString())) {
                spinner.setSelection(i);
                settle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** A day of a month before this one at the given hour. */
    public static Date dayOfMonth(int monthsBack, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -monthsBack);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The first visible view under root that shows exactly the given text. */
    public static View byText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The text of the file shared through the share sheet the activity opened last. */
    public static String sharedText(Activity from) {
        Intent chooser = shadowOf(from).getNextStartedActivity();
        for (long end = System.currentTimeMillis() + 30000; chooser == null && System.currentTimeMillis() < end; chooser = shadowOf(from).getNextStartedActivity()) {
            settle();
        }
        if (chooser == null) throw new AssertionError("nothing shared from " + from);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        if (!Intent.ACTION_SEND.equals(send.getAction())) throw new AssertionError("not shared: " + send);
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        if (!uri.getAuthority().equals(from.getPackageName() + ".file.provider")) throw new AssertionError("not shared through the app's FileProvider: " + uri);
        try {
            return new String(java.nio.file.Files.readAllBytes(new java.io.File(app.util.FileUtil.getCacheDir(), uri.getLastPathSegment()).toPath()),
                    java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** What the app handed to a chart or gauge stand-in (its protected field). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the super class
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** A day relative to today at the given hour and minute. */
    public static Date day(int offset, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    public static Date plusMinutes(Date d, int minutes) {
        return new Date(d.getTime() + minutes * 60000L);
    }

    public static Customer customer(String name, String genderCode) {
        Customer c = new Customer();
        c.setName(name);
        c.setGenderCode(genderCode);
        return CustomerMgr.register(c);
    }

    /** A booking of the given menus with its customer and stylist, inserted as the booking screen does; a fee comes with 10% tax. */
    public static Booking booking(Customer customer, int stylistIndex, Date start, int minutes, Double fee, ServiceMenuMaster... menus) {
        Booking b = new Booking();
        b.setCustomerId(customer == null ? null : customer.getId());
        b.setCustomer(customer);
        b.setStylistId2(EntityCache.getStylists().get(stylistIndex).getId());
        b.setStartDateTime(start);
        b.setEndDateTime(plusMinutes(start, minutes));
        b.setFee(fee);
        if (fee != null) b.setTaxRate(10d);
        List<BookingServiceMenu> list = new ArrayList<>();
        for (ServiceMenuMaster m : menus) {
            BookingServiceMenu bsm = new BookingServiceMenu();
            bsm.setServiceMenuMasterId(m.getId());
            list.add(bsm);
        }
        b.setServiceMenuList(list);
        BookingMgr.insertBooking(b);
        return BookingMgr.getBookingById(b.getId());
    }

    public static SaleItem goodsSale(int goodsIndex, int quantity, double sales) {
        return goodsSale(GoodsMasterMgr.findAll().get(goodsIndex).getId(), quantity, sales);
    }

    /** A goods line at 10% tax, as the checkout list makes it. */
    public static SaleItem goodsSale(Integer goodsId, int quantity, double sales) {
        SaleItem s = new SaleItem();
        s.setGoodsId(goodsId);
        s.setQuantity(quantity);
        s.setSalesRounded(sales);
        s.setTaxRate(10d);
        return s;
    }

    /** A payment of the bookings and goods at the given time by the nth payment method, saved as the checkout does. */
    public static Checkout pay(Customer customer, Date when, int method, List<Booking> bookings, SaleItem... goods) {
        Checkout p = new Checkout();
        p.setPaymentDateTime(when);
        p.setPaymentTypeCode(app.db.mgr.PaymentMethodMgr.findAll().get(method).getId().toString());
        if (customer != null) {
            p.setCustomerId(customer.getId());
            p.setCustomerName(customer.getName());
        }
        p.setServiceSaleList(new ArrayList<>(bookings));
        p.setGoodsSaleList(new ArrayList<>(Arrays.asList(goods)));
        p.setVoucherSaleList(new ArrayList<>());
        p.setVoucherRedeemList(new ArrayList<>());
        PaymentRepository.insert(p);
        return p;
    }
}
