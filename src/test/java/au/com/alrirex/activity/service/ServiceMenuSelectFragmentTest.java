package au.com.alrirex.activity.service;

import static au.com.alrirex.activity.schedule.AppStart.idle;
import static au.com.alrirex.activity.schedule.AppStart.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import au.com.alrirex.AppTestRunner;
import au.com.alrirex.activity.schedule.AppStart;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import net.alrirex.tapbiz.R;

/** The picker's single choice and its quantity buttons. */
@RunWith(AppTestRunner.class)
public class ServiceMenuSelectFragmentTest {

    private static class Listener implements ServiceMenuSelectFragment.ServiceMenuListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onServiceSelected(ServiceMenuMaster selected) {
            calls.add("selected " + selected.getId());
        }

        @Override
        public void onClear() {
            calls.add("clear");
        }

        @Override
        public void onConfirm() {
            calls.add("confirm");
        }
    }

    private static ExpandableListView show(FragmentActivity host, ServiceMenuSelectFragment picker) {
        picker.show(host.getSupportFragmentManager(), "picker");
        idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.serviceMenuListView);
    }

    /** Taps the row of the service with the given id. */
    private static void tap(ExpandableListView list, long serviceId) {
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (adapter.getChildId(g, c) == serviceId) {
                    View row = adapter.getChildView(g, c, false, null, list);
                    list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), serviceId);
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no service " + serviceId);
    }

    @Test
    public void oneIsPickedOrClearedAndTheOneAlreadyChosenIsNotPickedAgain() throws Exception {
        FragmentActivity host = AppStart.home();
        Listener listener = new Listener();
        ServiceMenuSelectFragment picker = new ServiceMenuSelectFragment(2, listener);
        ExpandableListView list = show(host, picker);
        // rows carry no quantity in this mode
        assertEquals(View.GONE, list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.qty).getVisibility());
        tap(list, 2);
        assertFalse(picker.isAdded());
        assertEquals(List.of(), listener.calls);

        tap(show(host, new ServiceMenuSelectFragment(2, listener)), 1);
        assertEquals(List.of("selected 1"), listener.calls);

        show(host, new ServiceMenuSelectFragment(1, listener));
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(List.of("selected 1", "clear"), listener.calls);
    }

    @Test
    public void minusTakesOneOffAndNeverGoesBelowNone() throws Exception {
        FragmentActivity host = AppStart.home();
        Listener listener = new Listener();
        List<Integer> chosen = new ArrayList<>(List.of(1, 1));
        ExpandableListView list = show(host, new ServiceMenuSelectFragment(null, true, chosen, listener));
        View row = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
        TextView qty = row.findViewById(R.id.qty);
        assertEquals("2", qty.getText().toString());
        for (int i = 0; i < 3; i++) {
            row.findViewById(R.id.qty_minus).performClick();
        }
        assertEquals("0", qty.getText().toString());
        assertEquals(List.of(), chosen);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("confirm"), listener.calls);
    }
}
