/*
 * Checks the service picker in its single-choice mode, where a ServiceMenuSelectFragment built
 * with the id of the service already chosen reports to a ServiceMenuListener. The listener records
 * each callback as a string in calls, and the test asserts on that sequence after showing the
 * picker on a plain host and tapping rows found by their adapter child ids.
 */
package au.com.alrirex.activity.service;

import static au.com.alrirex.activity.schedule.AppStart.*;
import static org.junit.Assert.*;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import au.com.alrirex.AppTestRunner;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import net.alrirex.tapbiz.R;

/** The picker's single choice. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceMenuSelectFragmentTest {

    /**
     * Each test gets a fresh instance, so this list starts empty every time.
     */
    private final List<String> calls = new ArrayList<>();
    private final ServiceMenuSelectFragment.ServiceMenuListener listener = new ServiceMenuSelectFragment.ServiceMenuListener() {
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
    };

    /**
     * After idle the dialog fragment is showing, and its list is read from the dialog.
     */
    private static ExpandableListView show(FragmentActivity host, ServiceMenuSelectFragment picker) {
        picker.show(host.getSupportFragmentManager(), "picker");
        idle();
        return dialog().findViewById(R.id.serviceMenuListView);
    }

    /** Taps the row of the service with the given id. */
    private static void tap(ExpandableListView list, long serviceId) {
        // Rows are found by adapter child id, compared with the service id, not by their position.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                if (adapter.getChildId(g, c) == serviceId) {
                    View row = adapter.getChildView(g, c, false, null, list);
                    // The flat position comes from the packed child position, so performItemClick
                    // goes through the list's own child-click handling, just as a tap would.
                    list.performItemClick(row, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), serviceId);
                    idle();
                    return;
                }
            }
        }
        // Reached when no row carries that id.
        throw new AssertionError("no service " + serviceId);
    }

    @Test
    public void oneIsPickedOrClearedAndTheOneAlreadyChosenIsNotPickedAgain() throws Exception {
        FragmentActivity host = home();
        // Service 2 is given as the one already chosen.
        ServiceMenuSelectFragment picker = new ServiceMenuSelectFragment(2, listener);
        ExpandableListView list = show(host, picker);
        // rows carry no quantity in this mode
        assertEquals(View.GONE, list.getExpandableListAdapter().getChildView(0, 0, false, null, list).findViewById(R.id.qty).getVisibility());
        // Tapping the service already chosen closes the picker with no callback at all.
        tap(list, 2);
        assertFalse(picker.isAdded());
        assertEquals(List.of(), calls);

        // A new picker is needed because the previous one has been dismissed; choosing service 1
        // reports exactly one selection.
        tap(show(host, new ServiceMenuSelectFragment(2, listener)), 1);
        assertEquals(List.of("selected 1"), calls);

        show(host, new ServiceMenuSelectFragment(1, listener));
        // The neutral button reports onClear.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(List.of("selected 1", "clear"), calls);
    }
}
