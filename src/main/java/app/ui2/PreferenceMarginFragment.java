/*
 * Base preference screen that, after its view is created, pads the preference list on tablets and
 * removes reserved icon space from preference groups at the screen's top level.
 */
package app.ui2;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import au.com.alrirex.BaseApplication;

public abstract class PreferenceMarginFragment extends PreferenceFragmentCompat {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // to make margin for preference screen
        if(BaseApplication.tablet) {
            // Margins are 30 dp on the sides and 50 dp top and bottom, converted with the screen
            // density; at density 2 that is 60 and 100 pixels. The cast requires the list to sit
            // in a FrameLayout.
            ViewGroup.MarginLayoutParams p = (FrameLayout.LayoutParams) getListView()
                    .getLayoutParams();
            p.setMargins(
                    (int) (30 * BaseApplication.density), // left
                    (int) (50 * BaseApplication.density), // top
                    (int) (30 * BaseApplication.density), // right
                    (int) (50 * BaseApplication.density) // bottom
            );
        }
        // update every nested preference group
        PreferenceGroup parentPreferenceScreen = getPreferenceScreen();
        // Only direct children of the screen are checked, so groups inside groups keep their
        // setting.
        for (int i = 0; i < parentPreferenceScreen.getPreferenceCount(); i++) {
            if (parentPreferenceScreen.getPreference(i) instanceof PreferenceGroup) {
                parentPreferenceScreen.getPreference(i).setIconSpaceReserved(false);
            }
        }
    }
}
