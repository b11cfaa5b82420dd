package au.com.alrirex.activity.service;

import static au.com.alrirex.activity.schedule.AppStart.cell;
import static au.com.alrirex.activity.schedule.AppStart.doubleTap;
import static au.com.alrirex.activity.schedule.AppStart.find;
import static au.com.alrirex.activity.schedule.AppStart.follow;
import static au.com.alrirex.activity.schedule.AppStart.idle;
import static au.com.alrirex.activity.schedule.AppStart.press;
import static au.com.alrirex.activity.schedule.AppStart.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.db.mgr.BookingMgr;
import app.db.mgr.CategoryRepository;
import app.db.mgr.ColorRepository;
import app.db.mgr.ServiceMenuDao;
import app.util.AppConstants;
import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.schedule.AppStart;
import au.com.alrirex.activity.schedule.AppointmentActivity;
import au.com.alrirex.activity.schedule.ScheduleActivity;
import au.com.alrirex.activity.service.drawing.PainterActivity;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import net.alrirex.tapbiz.R;

@RunWith(AppTestRunner.class)
public class ServiceJobsTest {

    private static AppointmentActivity openBooking(String customer) throws InterruptedException {
        ScheduleActivity schedule = AppStart.schedule();
        doubleTap(cell(schedule, customer));
        return follow(schedule, AppointmentActivity.class);
    }

    /** Returns the result the started screen gave to the screen that asked for it. */
    private static void answer(Activity asker, int resultCode, Intent data) {
        Intent request = shadowOf(asker).getNextStartedActivityForResult().intent;
        shadowOf(asker).receiveResult(request, resultCode, data);
        idle();
    }

    private static <F extends Fragment> F fragment(ServiceRecordActivity record, Class<F> cls) {
        for (Object f : record.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        throw new AssertionError(cls.getSimpleName());
    }

    private static void type(TextView field, String text) {
        field.requestFocus();
        field.setText(text);
    }

    /** S8: a booking's service record gets services, memo, a colour mix, a gallery photo and a drawing, and is saved. */
    @Test
    public void s8_serviceRecordIsFilledAndSaved() throws Exception {
        AppointmentActivity appointment = openBooking("Demo Customer 1");
        appointment.findViewById(R.id.button_service_record).performClick();
        ServiceRecordActivity record = follow(appointment, ServiceRecordActivity.class);

        View info = fragment(record, ServiceRecordInfoFragment.class).getView();
        assertEquals("Demo Customer 1", ((TextView) info.findViewById(R.id.name)).getText().toString());
        info.findViewById(R.id.service_layout).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        picker.findViewById(R.id.qty_plus).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        type(info.findViewById(R.id.memo), "Trim and colour");
        info.findViewById(R.id.button_add_color).performClick();
        idle();
        View colourRow = find(info.findViewById(R.id.hair_color_list), android.widget.LinearLayout.class).get(0);
        type(colourRow.findViewById(R.id.color), "6N");
        type(colourRow.findViewById(R.id.tone), "Ash");
        type(info.findViewById(R.id.memo), "Trim and colour");

        // a photo from the gallery, cropped
        View images = fragment(record, ServiceRecordImageFragment.class).getView();
        ((MaterialButtonToggleGroup) images.findViewById(R.id.image_mode_segment)).getChildAt(1).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        images.findViewById(R.id.photo1).performClick();
        File picture = new File(record.getCacheDir(), "gallery.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(record).peekNextStartedActivityForResult().intent.getAction());
        answer(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropRequest = shadowOf(record).peekNextStartedActivityForResult().intent;
        UCropActivity crop = follow(record, UCropActivity.class);
        shadowOf(record).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
        assertEquals(View.VISIBLE, images.findViewById(R.id.trash_photo1).getVisibility());

        // a drawing
        images.findViewById(R.id.drawing1).performClick();
        Intent drawRequest = shadowOf(record).peekNextStartedActivityForResult().intent;
        PainterActivity painter = follow(record, PainterActivity.class);
        View canvas = ((android.view.ViewGroup) painter.findViewById(R.id.canvas_frame)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 120, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 120, 0));
        painter.findViewById(R.id.button_save).performClick();
        shadowOf(record).receiveResult(drawRequest, shadowOf(painter).getResultCode(), shadowOf(painter).getResultIntent());
        idle();

        record.findViewById(R.id.button_save).performClick();
        idle();

        Booking saved = BookingMgr.getBookingById(1);
        assertTrue(saved.isServiceCompleteFlg());
        assertEquals("Trim and colour", saved.getMemo());
        assertEquals(3, saved.getServiceMenuList().size());
        assertEquals("6N", ColorRepository.findByBookingId(1).get(0).getColor());
        assertEquals("Ash", ColorRepository.findByBookingId(1).get(0).getTone());
        assertTrue(new File(AppConstants.CUSTOMER_DIR, saved.getPhoto1()).isFile());
        assertTrue(new File(AppConstants.DRAWING_DIR, saved.getDrawing1()).isFile());
        // saved records are shown, not edited
        assertEquals(View.VISIBLE, record.findViewById(R.id.button_edit).getVisibility());
    }

    /** S9: the picker filters by gender, favourite and text, groups by category and takes a quantity list. */
    @Test
    public void s9_servicePickerFiltersAndTakesAQuantityList() throws Exception {
        AppointmentActivity appointment = openBooking("Demo Customer 2");
        Category colour = new Category();
        colour.setCategoryName("Colour");
        CategoryRepository.insert(colour, 3);
        ServiceMenuDao.insertServiceMenu(service("Men's shave", "12", null, true, 0.5));
        ServiceMenuDao.insertServiceMenu(service("Highlights", "11", colour.getId(), false, 1.0));

        appointment.findViewById(R.id.service_layout).performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        View content = picker.getWindow().getDecorView();
        ExpandableListView list = picker.findViewById(R.id.serviceMenuListView);
        MaterialButtonToggleGroup segment = picker.findViewById(R.id.type_segment);

        // the customer is a lady: ladies' and unisex services, in their categories
        assertEquals(R.id.ladies, segment.getCheckedButtonId());
        assertEquals(List.of(appointment.getString(R.string.not_classified), "Colour"), groups(list));
        List<String> shown = names(list);
        assertTrue(shown.toString(), shown.contains("Highlights") && !shown.contains("Men's shave"));

        picker.findViewById(R.id.mens).performClick();
        idle();
        assertTrue(names(list).contains("Men's shave"));
        assertFalse(names(list).contains("Highlights"));

        picker.findViewById(R.id.favorite).performClick();
        idle();
        assertEquals(List.of("Men's shave"), names(list));

        picker.findViewById(R.id.any).performClick();
        idle();
        picker.findViewById(R.id.action_search).performClick();
        idle();
        ((SearchView) find(content, SearchView.class).get(0)).setQuery("light", false);
        // the filter runs on a worker thread and publishes on the main one
        for (int i = 0; i < 100 && names(list).size() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(List.of("Highlights"), names(list));

        // two of them, on top of the booking's own two
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        row.findViewById(R.id.qty_plus).performClick();
        row.findViewById(R.id.qty_plus).performClick();
        assertEquals("2", ((TextView) row.findViewById(R.id.qty)).getText().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // the end time follows the services' lengths
        press(DialogInterface.BUTTON_POSITIVE);
        appointment.findViewById(R.id.button_save).performClick();
        idle();
        Booking saved = BookingMgr.getBookingById(2);
        assertEquals(4, saved.getServiceMenuList().size());
    }

    /** The services the list offers, by category, as the rows show them. */
    private static List<String> names(ExpandableListView list) {
        List<String> names = new java.util.ArrayList<>();
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View row = adapter.getChildView(g, c, false, null, list);
                names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
            }
        }
        return names;
    }

    private static List<String> groups(ExpandableListView list) {
        List<String> groups = new java.util.ArrayList<>();
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            groups.add(((TextView) adapter.getGroupView(g, true, null, list).findViewById(R.id.section_name)).getText().toString());
        }
        return groups;
    }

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
