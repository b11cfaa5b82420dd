package au.com.alrirex.activity.admin;

import android.content.res.Configuration;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.MessageTemplate;

import net.alrirex.tapbiz.R;

import templates.MessageTemplateFragmentFactory;
import templates.MessageTemplateListFragment;

/**
 * Shows the message template list for one template type. On large screens it is a narrowed window,
 * otherwise a full screen with the main theme.
 */
public class MessageTemplateListActivity extends BaseActivity {
    MessageTemplate.MessageTemplateType templateType;

    /**
     * Reads the int extra "templateType" from the intent and falls back to 0 when it is absent.
     * Every title other than CONFIRMATION gets the reward acquisition label.
     */
    @Override
    protected void onBeforeSetup() {
        // Getting the template type passed by the caller
        templateType = MessageTemplate.MessageTemplateType.Companion.fromInt(getIntent().getIntExtra("templateType", 0));
        // Set the title according to the template type
        setTitle(
                String.format("%s (%s)",
                        getString(R.string.template),
                        getString(templateType == MessageTemplate.MessageTemplateType.CONFIRMATION ?
                        R.string.booking_confirmation : R.string.reward_acquisition_message))
        );
        // set window size or theme depending on screen size
        if (BaseApplication.tablet) {
            // setting window size smaller than screen
            int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // Only extra-large screens get the narrower 55% width; other large screens get 65%.
            // For example, a screenWidth of 1600 gives 880 on extra-large screens and 1040
            // otherwise.
            int width = screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE ? (int)(BaseApplication.screenWidth * 0.55) : (int)(BaseApplication.screenWidth * 0.65);
            getWindow().setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            setTheme(R.style.MainTheme);
        }
        // Fragment factory that hands the template type to the fragments
        getSupportFragmentManager().setFragmentFactory(new MessageTemplateFragmentFactory(templateType));
    }

    @Override
    protected void setupContent() {
        setContentView(R.layout.dialog_frame);
        // place the template list fragment in the dialog contents
        FragmentManager fm = getSupportFragmentManager();
        // The fragment is built through the manager's fragment factory rather than its
        // constructor. That way the factory installed in onBeforeSetup hands it the template type,
        // and the same factory is used when the fragment manager recreates it.
        MessageTemplateListFragment fragment = (MessageTemplateListFragment)fm.getFragmentFactory().instantiate(getClassLoader(), MessageTemplateListFragment.class.getName());
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.dialog_contents, fragment);
        ft.commit();
        // add listener for OK button click
        findViewById(R.id.button_ok).setOnClickListener(this::onOkClicked);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps any options menu from showing for this window.
        return false;
    }

    /**
     * OK only closes the window and saves nothing itself.
     */
    private void onOkClicked(View view) { finish(); }
}
