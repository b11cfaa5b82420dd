/*
 * Drives the service record screen and the service picker end to end under Robolectric, from a
 * booking opened on the schedule through to what lands in the database. Each test reaches a screen
 * by tapping and then takes up the activity or dialog that the tap opened. Gallery, crop and
 * drawing replies go back to the record screen through receiveResult, using the same request
 * intent that was taken or peeked, so the screen can match each reply to its slot. The helpers
 * page, names and groups read what the fragments and adapters render, not their fields. The tests
 * use bookings 1 and 2 of Demo Customer 1 and Demo Customer 2.
 */
package au.com.alrirex.activity.service;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import app.db.mgr.BookingMgr;
import app.db.mgr.CategoryRepository;
import app.db.mgr.ColorRepository;
import app.db.mgr.ServiceMenuDao;
import app.util.AppConstants;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.activity.service.drawing.PainterActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import net.alrirex.tapbiz.R;

/** The service record and the service picker. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceJobsTest {

    /**
     * A new schedule is built on every call, so each booking is opened from a fresh screen; the
     * double tap on the customer's cell is what starts the booking screen that follow then
     * returns.
     */
    private static AppointmentActivity openBooking(String customer) throws InterruptedException {
        ScheduleActivity schedule = schedule();
        doubleTap(cell(schedule, customer));
        return follow(schedule, AppointmentActivity.class);
    }

    /** The service record of Demo Customer 1's booking, as a screen that can be recreated. */
    private static org.robolectric.android.controller.ActivityController<ServiceRecordActivity> recordScreen() throws InterruptedException {
        AppointmentActivity appointment = openBooking("Demo Customer 1");
        click(appointment, R.id.button_service_record);
        // The record activity is built here from the intent the booking screen started, instead of
        // through follow, so the caller holds a controller whose recreate() can stand the screen
        // up again as a configuration change would.
        return org.robolectric.Robolectric.buildActivity(ServiceRecordActivity.class, shadowOf(appointment).getNextStartedActivity()).setup();
    }

    /**
     * Returns the root view of the first attached fragment of the given class; if none is attached
     * it fails the test with an AssertionError that carries the class's simple name.
     */
    static View page(ServiceRecordActivity record, Class<? extends Fragment> cls) {
        for (Fragment f : record.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls.getSimpleName());
    }

    /**
     * The field takes focus before its text changes, as a user typing into it would leave it.
     */
    private static void type(View field, String text) {
        field.requestFocus();
        ((TextView) field).setText(text);
    }

    /**
     * Fills booking 1's record through its information and image pages, saves it, and then checks
     * the stored booking, colour row and image files.
     */
    @Test
    public void serviceRecordIsFilledAndSaved() throws Exception {
        AppointmentActivity appointment = openBooking("Demo Customer 1");
        click(appointment, R.id.button_service_record);
        ServiceRecordActivity record = follow(appointment, ServiceRecordActivity.class);

        View info = page(record, ServiceRecordInfoFragment.class);
        assertEquals("Demo Customer 1", ((TextView) info.findViewById(R.id.name)).getText().toString());
        // Opens the service picker from the information page, raises the first quantity by one and
        // confirms with the positive button.
        click(info, R.id.service_layout);
        dialog().findViewById(R.id.qty_plus).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        click(info, R.id.button_add_color);
        // The colour row just added is the first LinearLayout found under the colour list.
        View colourRow = find(info.findViewById(R.id.hair_color_list), LinearLayout.class).get(0);
        type(colourRow.findViewById(R.id.color), "6N");
        type(colourRow.findViewById(R.id.tone), "Ash");
        type(info.findViewById(R.id.memo), "Trim and colour");

        // a photo from the gallery, cropped
        View images = page(record, ServiceRecordImageFragment.class);
        ((MaterialButtonToggleGroup) images.findViewById(R.id.image_mode_segment)).getChildAt(1).performClick();
        // The storage permission is granted before photo1 is tapped, and that tap starts the
        // gallery request taken below.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(images, R.id.photo1);
        // The gallery's answer is a blank 300 by 400 JPEG at quality 90, written to the record's
        // cache directory and returned by its file URI.
        File picture = new File(record.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // getNextStartedActivityForResult takes the gallery request off the queue, and the same
        // intent is then used to send the picked file back.
        Intent gallery = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(record).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        // peek leaves the crop request queued so follow can still open UCropActivity from it,
        // while the intent is kept to deliver the crop's result code and data back to the record.
        Intent cropRequest = shadowOf(record).peekNextStartedActivityForResult().intent;
        UCropActivity crop = follow(record, UCropActivity.class);
        shadowOf(record).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        // The trash icon for photo1 shows only once the cropped picture has filled that slot.
        assertEquals(View.VISIBLE, images.findViewById(R.id.trash_photo1).getVisibility());

        // a drawing
        click(images, R.id.drawing1);
        // The drawing request is peeked, as the crop request was, so that the painter can open
        // from it and its result can be returned against it.
        Intent drawRequest = shadowOf(record).peekNextStartedActivityForResult().intent;
        PainterActivity painter = follow(record, PainterActivity.class);
        View canvas = ((ViewGroup) painter.findViewById(R.id.canvas_frame)).getChildAt(0);
        // One stroke from (10, 10) to (100, 120): down, move and up 10 ms apart, all sharing the
        // same down time t.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 120, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 120, 0));
        // Saving in the painter sets its result code and intent, which are handed to the record
        // unchanged.
        click(painter, R.id.button_save);
        shadowOf(record).receiveResult(drawRequest, shadowOf(painter).getResultCode(), shadowOf(painter).getResultIntent());
        idle();

        click(record, R.id.button_save);
        Booking saved = BookingMgr.getBookingById(1);
        assertTrue(saved.isServiceCompleteFlg());
        assertEquals("Trim and colour", saved.getMemo());
        assertEquals(3, saved.getServiceMenuList().size());
        assertEquals("6N", ColorRepository.findByBookingId(1).get(0).getColor());
        assertEquals("Ash", ColorRepository.findByBookingId(1).get(0).getTone());
        // The stored photo and drawing names are relative to CUSTOMER_DIR and DRAWING_DIR, and
        // each must name a real file.
        assertTrue(new File(AppConstants.CUSTOMER_DIR, saved.getPhoto1()).isFile());
        assertTrue(new File(AppConstants.DRAWING_DIR, saved.getDrawing1()).isFile());
        // a saved record is shown, not edited
        assertEquals(View.VISIBLE, record.findViewById(R.id.button_edit).getVisibility());
    }

    /**
     * A crop that finishes while the record screen is being recreated must still fill photo2 on
     * the new instance.
     */
    @Test
    public void aPhotoCroppedWhileTheRecordScreenWasRecreatedFillsItsSlot() throws Exception {
        org.robolectric.android.controller.ActivityController<ServiceRecordActivity> screen = recordScreen();
        View images = page(screen.get(), ServiceRecordImageFragment.class);
        ((MaterialButtonToggleGroup) images.findViewById(R.id.image_mode_segment)).getChildAt(1).performClick();
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(images, R.id.photo2);
        File picture = new File(screen.get().getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent gallery = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        shadowOf(screen.get()).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        idle();
        Intent cropRequest = shadowOf(screen.get()).peekNextStartedActivityForResult().intent;
        UCropActivity crop = follow(screen.get(), UCropActivity.class);
        // After recreate(), screen.get() is the new activity, so the crop result and the page
        // lookup below both go to it, while the page's old view is no longer used.
        screen.recreate();
        idle();
        shadowOf(screen.get()).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, page(screen.get(), ServiceRecordImageFragment.class).findViewById(R.id.trash_photo2).getVisibility());
    }

    /**
     * A picker left open when the record screen is recreated must not be showing afterwards.
     */
    @Test
    public void theServicePickerOpenWhenTheRecordScreenTurnsCloses() throws Exception {
        org.robolectric.android.controller.ActivityController<ServiceRecordActivity> screen = recordScreen();
        click(page(screen.get(), ServiceRecordInfoFragment.class), R.id.service_layout);
        screen.recreate();
        idle();
        assertFalse(dialog().isShowing());
    }

    /**
     * On booking 2, the picker filters by gender, favourites and search text and then adds a
     * quantity of one service.
     */
    @Test
    public void servicePickerFiltersAndTakesAQuantityList() throws Exception {
        AppointmentActivity appointment = openBooking("Demo Customer 2");
        // services as the service menu settings make them
        Category colour = new Category();
        colour.setCategoryName("Colour");
        // colour.getId() is read only after this insert, and Highlights is filed under that id.
        CategoryRepository.insert(colour, 3);
        ServiceMenuDao.insertServiceMenu(service("Men's shave", "12", null, true, 0.5));
        ServiceMenuDao.insertServiceMenu(service("Highlights", "11", colour.getId(), false, 1.0));

        click(appointment, R.id.service_layout);
        Dialog picker = dialog();
        ExpandableListView list = picker.findViewById(R.id.serviceMenuListView);
        // the customer is a lady: ladies' and unisex services, in their categories
        assertEquals(R.id.ladies, ((MaterialButtonToggleGroup) picker.findViewById(R.id.type_segment)).getCheckedButtonId());
        // Groups appear in this order, with the not-classified group first.
        assertEquals(List.of(appointment.getString(R.string.not_classified), "Colour"), groups(list));
        assertTrue(names(list).contains("Highlights"));
        assertFalse(names(list).contains("Men's shave"));
        // The segment buttons live in the dialog's window, so they are found from its decor view.
        click(picker.getWindow().getDecorView(), R.id.mens);
        assertTrue(names(list).contains("Men's shave"));
        assertFalse(names(list).contains("Highlights"));
        click(picker.getWindow().getDecorView(), R.id.favorite);
        // With men and favourites on, the list holds exactly Men's shave.
        assertEquals(List.of("Men's shave"), names(list));
        click(picker.getWindow().getDecorView(), R.id.any);
        click(picker.getWindow().getDecorView(), R.id.action_search);
        find(picker.getWindow().getDecorView(), SearchView.class).get(0).setQuery("light", false);
        // the filter runs on a worker thread and publishes on the main one
        for (int i = 0; i < 100 && names(list).size() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(List.of("Highlights"), names(list));

        // two of them, on top of the booking's own two; the end time follows their length
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        row.findViewById(R.id.qty_plus).performClick();
        row.findViewById(R.id.qty_plus).performClick();
        assertEquals("2", ((TextView) row.findViewById(R.id.qty)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_POSITIVE);
        click(appointment, R.id.button_save);
        assertEquals(4, BookingMgr.getBookingById(2).getServiceMenuList().size());
    }

    /** The services the list offers, as its rows show them. */
    private static List<String> names(ExpandableListView list) {
        // Each row is built fresh with a null convertView, so every child counts, including those
        // the list never drew on screen.
        List<String> names = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                names.add(((TextView) adapter.getChildView(g, c, false, null, list).findViewById(R.id.name)).getText().toString());
            }
        }
        return names;
    }

    /**
     * Each group header is built fresh, and its section_name text is read.
     */
    private static List<String> groups(ExpandableListView list) {
        List<String> groups = new ArrayList<>();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            groups.add(((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.section_name)).getText().toString());
        }
        return groups;
    }

    /**
     * Builds an unsaved service with price 30.0 and a fixed icon and icon colour; the hours become
     * its default length, and a null category leaves it unclassified.
     */
    private static ServiceMenuMaster service(String name, String gender, Integer category, boolean favourite, double hours) {
        ServiceMenuMaster s = new ServiceMenuMaster();
        s.setMenu(name);
        s.setPrice(30.0);
        s.setGenderCode(gender);
        s.setCategoryId(category);
        s.setFavoriteFlg(favourite);
        s.setDefaultLength(hours);
        s.setIcon("sm_tool_driller");
        s.setIconColor(Color.BLUE);
        return s;
    }
}
