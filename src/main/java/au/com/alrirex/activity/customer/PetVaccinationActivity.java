/*
 * Opens a pet's vaccination history as a dialog-styled screen that reuses the master-data
 * edit/list layout. The pet is read from the intent and the dialog theme applied before setup. The
 * window is sized to a fraction of the screen, with edit and list panes split evenly on tablets,
 * and a return button closes the screen.
 */
package au.com.alrirex.activity.customer;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.admin.masterdata.MasterDataActivity;
import au.com.alrirex.db.entity.Pet;

import net.alrirex.tapbiz.R;

public class PetVaccinationActivity extends MasterDataActivity {

    Pet pet;

    @Override
    protected void onBeforeSetup() {
        super.onBeforeSetup();
        pet = (Pet)getIntent().getSerializableExtra("pet");
        // Applied in onBeforeSetup, ahead of the content layout being set up.
        applyDialogTheme();
    }

    @Override
    protected void setContentLayout() {
        setTitle(R.string.vaccination_history);
        int height = (int) (BaseApplication.screenHeight * 0.8);
        int width = (int) (BaseApplication.screenWidth * 0.8);

        // Both panes get zero width and weight 0.5, so on tablets they share the row equally
        // regardless of their content.
        if(BaseApplication.tablet) {
            findViewById(R.id.master_data_edit).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
            findViewById(R.id.master_data_list).setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 0.5f));
        }else {
            height = (int) (BaseApplication.screenHeight * 0.8);
            // Phones use nearly the full width; on a 1080-pixel-wide screen the window is 1026
            // pixels wide.
            width = (int) (BaseApplication.screenWidth * 0.95);
        }
        getWindow().setLayout(width, height);

        final Button button = (Button)findViewById(R.id.dialog_return);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initFragments() {
        // Fills the edit and list fields declared by MasterDataActivity.
        editFragment = new PetVaccinationEditFragment();
        listFragment = new PetVaccinationListFragment();
    }
}
