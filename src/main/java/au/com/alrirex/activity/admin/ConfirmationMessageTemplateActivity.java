/*
 * Shows a message-template screen whose title comes from the "messageType" intent extra: either
 * booking confirmation or reward acquisition. On tablets the window is sized to a fraction of the
 * screen, while other devices get the main theme instead. Its content is a single
 * MessageTemplateFragment placed in the activity's content area.
 */
package au.com.alrirex.activity.admin;

import android.content.res.Configuration;

import androidx.fragment.app.FragmentTransaction;

import au.com.alrirex.BaseApplication;

import net.alrirex.tapbiz.R;

import app.ui2.MessageTemplate;

import app.messaging.MessageTemplateFragment;

public class ConfirmationMessageTemplateActivity extends MessageTemplate {

	@Override
	protected void onBeforeSetup() {
		// set title
		MessageType msgType = (MessageType) getIntent().getSerializableExtra("messageType");
		int titleStringResource;
		// A missing extra gives null, which, like any other type, falls through to the reward
		// title.
		if (msgType == MessageType.SmsConfirmation || msgType == MessageType.OthersConfirmation) {
			titleStringResource = R.string.booking_confirmation;
		} else {
			titleStringResource = R.string.reward_acquisition_message;
		}
		setTitle(titleStringResource);
		// set dialog size
		if (BaseApplication.tablet) {
			int height = (int) (BaseApplication.screenHeight * 0.9);
			int width;
			// check screen size
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				// for 10" or larger
				width = (int) (BaseApplication.screenWidth * 0.55);
			} else {
				// for 7" or smaller
				width = (int) (BaseApplication.screenWidth * 0.65);
			}
			// Height is 90% of the screen height; an xlarge screen 1280 pixels wide gets a width
			// of 704.
			getWindow().setLayout(width, height);
		} else {
			setTheme(R.style.MainTheme);
		}
	}

	@Override
	protected void setupContent() {
		MessageTemplateFragment mFragment = new MessageTemplateFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		// Replacing the platform content container lets the fragment fill the whole window.
		fragmentTransaction.replace(android.R.id.content, mFragment);
		fragmentTransaction.commit();
	}
}
