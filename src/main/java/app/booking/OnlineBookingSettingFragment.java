/*
 * Lets the user claim, connect to, upload to, sync and delete an online booking page keyed by an
 * account name saved in AppPreferences. Button handlers check the licence and the name, then start
 * AsyncTasks whose background step calls OnlineBookingUtil and whose result step saves or clears
 * the account name and calls reloadData, which refreshes the controls through updateEnabledState.
 * Creating a page runs CheckNameTask, fetches a Firebase messaging token, then runs
 * SetupBookingTask. Connecting to an existing page runs GeneratePinTask, optionally
 * VerifyPasswordTask, then fetchTokenAndSetup, which hands off to TokenSuccessListener and
 * WebBookingSetupTask. Starting a task is followed by resetState, and most result paths end in
 * reloadData.
 */
package app.booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import au.com.alrirex.BaseApplication;

import au.com.alrirex.activity.BaseActivity;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;

import app.util.AppPreferences;
import app.util.LogUtil;
import app.util.FormatUtil;
import app.util.OnlineBookingUtil;
import app.util.SubscriptionUtil;
import app.util.SystemUtil;

import app.ui.AlertDialogBuilder;
import app.ui.ExpiryDialog;

import app.ui2.BaseFragment;

import java.lang.ref.WeakReference;

import net.alrirex.tapbiz.R;

public class OnlineBookingSettingFragment extends BaseFragment {

    private Button reviewButton;
    private Button deleteButton;
    private Button uploadButton;

    /**
     * Holds the account name that also forms the booking page path; validate checks it, and the
     * create and connect paths send it lowercased.
     */
    private EditText userNameEdit;
    private SwitchCompat reflectSwitch;
    private Button reflectNowButton;

    // views to save as application config
    EditText salonNameEdit;
    EditText telEdit;
    EditText emailEdit;

    // create view
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.online_booking_setting, container, false);

        Button createButton = rootView.findViewById(R.id.button_create);
        Button connectButton = rootView.findViewById(R.id.button_connect);
        uploadButton = rootView.findViewById(R.id.data_upload);
        deleteButton = rootView.findViewById(R.id.delete);
        reviewButton = rootView.findViewById(R.id.review);

        // app config ----------------------------------------------------------------------------
        salonNameEdit = rootView.findViewById(R.id.salon_name);
        telEdit = rootView.findViewById(R.id.tel);
        emailEdit = rootView.findViewById(R.id.email);

        // prefill
        salonNameEdit.setText(AppPreferences.getOnlineBookingSalonName());
        telEdit.setText(AppPreferences.getOnlineBookingSalonTel());
        emailEdit.setText(AppPreferences.getOnlineBookingSalonEmail());

        // booking status reflect ----------------------------------------------------------------
        userNameEdit = rootView.findViewById(R.id.user_name);
        userNameEdit.setText(AppPreferences.getOnlineBookingAccountName());

        reflectSwitch = rootView.findViewById(R.id.switch_reflect_booking_status);
        reflectSwitch.setChecked(AppPreferences.isOnlineBookingReflected());
        // Each toggle is saved to preferences first, then the application's booking reflect job is
        // scheduled or cancelled; if the fragment is detached, only the preference changes.
        reflectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AppPreferences.setOnlineBookingReflected(b);
                if (getActivity() != null) {
                    if (b) {
                        ((BaseApplication) getActivity().getApplication()).scheduleBookingReflect();
                    } else {
                        ((BaseApplication) getActivity().getApplication()).cancelBookingReflect();
                    }
                }
            }
        });

        reflectNowButton = rootView.findViewById(R.id.reflect_now);
        reflectNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the field text as typed, neither lowercased nor validated, unlike the
                // create and connect paths.
                new ReflectNowTask(userNameEdit.getText().toString()).execute();
            }
        });

        // booking ------------------------------------------------------------------------------

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in the order licence, name rules (which also save the salon fields),
                // then data-collection approval, and any failure ends the click.
                if(!checkLicense()) {
                    return;
                }

                // check url
                if(!validate()) {
                    return;
                }

                // check authorization
                if(!AppPreferences.isDataCollectionApproved() && FormatUtil.isEmpty(AppPreferences.getOnlineBookingAccountName())) {
                    ExpiryDialog expiryDialog = new ExpiryDialog(requireActivity());
                    expiryDialog.setCallback(new ExpiryDialog.PrerequisiteCallback() {
                        @Override
                        public void onApproved() {
                            createButton.performClick();
                        }

                        @Override
                        public void onCancel() {}
                    });
                    expiryDialog.show();
                    return;
                }


                // if the booking has been already set
                if (!FormatUtil.isEmpty(AppPreferences.getOnlineBookingAccountName())) {
                    AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
                    dialog.setMessage(getString(R.string.msg_change_online_booking_url, AppPreferences.getOnlineBookingAccountName(), userNameEdit.getText().toString()));
                    dialog.setTitle(getString(R.string.confirmation));
                    dialog.setCancelable(true);
                    dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            //cancel
                            userNameEdit.setText(AppPreferences.getOnlineBookingAccountName());
                        }
                    });
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // change
                            CheckNameTask task = new CheckNameTask(userNameEdit.getText().toString().toLowerCase(), true, OnlineBookingSettingFragment.this);
                            task.execute();
                            resetState();
                        }
                    });
                    dialog.create().show();
                } else {
                    // new
                    CheckNameTask task = new CheckNameTask(userNameEdit.getText().toString().toLowerCase(), false, OnlineBookingSettingFragment.this);
                    task.execute();
                    resetState();
                }
            }
        });

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkLicense()) {
                    return;
                }
                // check url
                if(!validate()) {
                    return;
                }

                // Connecting targets a page that already exists, so no availability check is made;
                // the server's result code decides between PIN entry, direct setup or an error.
                GeneratePinTask task = new GeneratePinTask(userNameEdit.getText().toString().toLowerCase());
                task.execute();
                resetState();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
                dialog.setMessage(getString(R.string.msg_confirmation_delete, "http://booking.example/booking/" + AppPreferences.getOnlineBookingAccountName()));
                dialog.setTitle(getString(R.string.confirmation));
                dialog.setCancelable(true);
                dialog.setNegativeButton(R.string.cancel, null);
                dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // delete
                        new DeleteBookingTask(AppPreferences.getOnlineBookingAccountName()).execute();
                        resetState();
                    }
                });
                dialog.create().show();
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkLicense()) {
                    return;
                }

                // save setting
                saveSettings();

                // run task
                new UploadDataTask(AppPreferences.getOnlineBookingAccountName()).execute();
                resetState();
            }
        });

        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the public booking page through any app that handles the view intent; the
                // button is only enabled once an account name is saved.
                Uri uri = Uri.parse("http://booking.example/booking/" + AppPreferences.getOnlineBookingAccountName());
                Intent bookingIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(bookingIntent);
            }
        });

        // check play service
        createButton.setEnabled(checkPlayServices());
        connectButton.setEnabled(checkPlayServices());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every return to the screen so the buttons match the account name currently
        // saved.
        updateEnabledState();
    }

    @Override
    protected void reloadData() {
        // The tasks call this when they finish, so button state is refreshed along with whatever
        // the base class reloads.
        super.reloadData();
        updateEnabledState();
    }

    private boolean checkPlayServices() {
        // check Google Play Service
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getActivity());

        // API not avail
        if (resultCode != 0) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(getActivity(), resultCode, 9000).show();
            } else {
                showMessage("No Google Play Service is found on this device.");
                LogUtil.logInfo("OnlineBookingSettingFragment", "This device is not supported.");
            }
            return false;
        }

        // API in place
        return true;
    }

    private boolean checkLicense() {
        // if the user is trial user
        if (!SubscriptionUtil.isSubscribed()) {
            // if not debug
            if (BaseApplication.debuggable == false) {
                String msg = getString(R.string.msg_license_needed);
                ((BaseActivity) getActivity()).showLicenseMessage(msg);
                return false;
            }
        }
        return true;
    }

    private void updateEnabledState() {
        // Controls that need an existing page are enabled only while an account name is saved;
        // create and connect keep the state set in onCreateView.
        boolean isAccountSet = !FormatUtil.isEmpty(AppPreferences.getOnlineBookingAccountName());
        reviewButton.setEnabled(isAccountSet);
        uploadButton.setEnabled(isAccountSet);
        deleteButton.setEnabled(isAccountSet);
        reflectSwitch.setEnabled(isAccountSet);
        reflectNowButton.setEnabled(isAccountSet);
    }

    /**
     * Rules are non-empty, at most 20 characters and a valid URL slug per FormatUtil, so a
     * 21-character name fails on length before the slug check. Passing also saves the salon
     * fields, which the create and connect paths rely on.
     */
    private boolean validate() {
        if (FormatUtil.isEmptyEditText(userNameEdit)) {
            showMessage(getString(R.string.msg_mandate_common, getString(R.string.access_url)));
            return false;
        }

        final int maxLength = 20;
        if (userNameEdit.getText().length() > maxLength) {
            showMessage(getString(R.string.msg_max_x_characters, maxLength));
            return false;
        }

        if (!FormatUtil.isValidUrlSlug(userNameEdit.getText().toString())) {
            showMessageRes(R.string.msg_not_valid_url);
            return false;
        }

        // save
        saveSettings();

        return true;
    }

    /**
     * Writes only the salon details; the account name is saved only by the setup tasks after the
     * server reports success.
     */
    private void saveSettings() {
        AppPreferences.setOnlineBookingSalonName(salonNameEdit.getText().toString());
        AppPreferences.setOnlineBookingSalonEmail(emailEdit.getText().toString());
        AppPreferences.setOnlineBookingSalonTel(telEdit.getText().toString());
    }

    // SetupBookingTask ----------------------------------------------------------------------------
    private static class SetupBookingTask extends AsyncTask<Void, Void, Boolean> {

        String name;
        String token;
        boolean createNew;
        String deviceId;
        /**
         * Weak so the pending network call does not keep a closed fragment alive; onPostExecute
         * checks it for null before any UI work.
         */
        WeakReference<OnlineBookingSettingFragment> activityRef;
        String nonNamedLabel;

        /**
         * Reads the device id and label on the calling thread while the fragment is attached; the
         * device id stays null if the fragment has no activity.
         */
        SetupBookingTask(String name, boolean createNew, String token, OnlineBookingSettingFragment fragment) {
            this.name = name;
            this.token = token;
            this.createNew = createNew;
            this.activityRef = new WeakReference<>(fragment);
            if(fragment.getActivity() != null) {
                this.deviceId = SystemUtil.getAndroidId(fragment.getActivity());
            }
            this.nonNamedLabel = fragment.getString(R.string.non_named);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // With createNew, changeAccount is tried first; registerToken runs when not changing
            // or when the change fails, so createNew true with changeAccount false still ends with
            // registerToken, whose result decides the outcome.
            boolean ret = false;
            // upload new token
            if (createNew) {
                ret = OnlineBookingUtil.changeAccount(token, name, deviceId);
            }

            // add new setup
            if (!createNew || !ret) {
                ret = OnlineBookingUtil.registerToken(token, name, deviceId);
            }

            // The website contents are refreshed only after a successful account step, and the
            // refresh result does not change the returned value.
            if (ret) {
                // refresh the contents on the website
                OnlineBookingUtil.refreshOnlineMaster(name, nonNamedLabel);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            OnlineBookingSettingFragment fragment = activityRef.get();
            if(fragment != null) {
                if (ret) {
                    // The name is saved only on success, which enables the account-only controls
                    // on the following reloadData.
                    AppPreferences.setOnlineBookingAccountName(name);
                    fragment.setToolbarTitle(R.string.msg_online_booking_web_setup_complete);
                } else {
                    fragment.showMessageRes(R.string.error);
                }
                fragment.reloadData();
            }
        }
    }

    /**
     * Inner task that uses the fragment directly; when the server call returns true it clears the
     * saved account name and the name field.
     */
    private class DeleteBookingTask extends AsyncTask<Void, Void, Boolean> {

        String url;

        DeleteBookingTask(String url) {
            this.url = url;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return OnlineBookingUtil.connectDeviceToAccount(url, SystemUtil.getAndroidId(getActivity()));
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            if (ret) {
                Toast.makeText(getActivity(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
                // Clearing the name disables the account-only controls on the reloadData call
                // below.
                AppPreferences.setOnlineBookingAccountName(null);
                userNameEdit.setText("");
            } else {
                showMessage(getString(R.string.error));
            }
            reloadData();
        }
    }

    /**
     * Calls refreshOnlineMaster for the account name it is given and reports the result with a
     * toast or an error message.
     */
    private class UploadDataTask extends AsyncTask<Void, Void, Boolean> {

        String url;

        String nonNamedLabel;

        UploadDataTask(String url) {
            this.url = url;
            this.nonNamedLabel = getString(R.string.non_named);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The label was read on the UI thread when the task was created.
            return OnlineBookingUtil.refreshOnlineMaster(url, nonNamedLabel);
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            // Returns early when the fragment is detached, so no reload, toast or message runs
            // without an activity.
            if (getActivity() == null) {
                return;
            }
            reloadData();
            if (ret) {
                Toast.makeText(getActivity(), R.string.msg_data_uploaded, Toast.LENGTH_SHORT).show();
            } else {
                showMessageRes(R.string.error);
            }
        }
    }

    /**
     * Runs syncBlockSlots for the name given to it; resetState is called in onPreExecute on the UI
     * thread before the network call starts.
     */
    private class ReflectNowTask extends AsyncTask<Void, Void, Boolean> {

        String username;

        ReflectNowTask(String username) {
            this.username = username;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            resetState();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            return OnlineBookingUtil.syncBlockSlots(username);
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            reloadData();
            if (ret) {
                Toast.makeText(getActivity(), R.string.completed, Toast.LENGTH_SHORT).show();
            } else {
                showMessageRes(R.string.error);
            }
        }
    }

    // GeneratePinAndSendToDeviceTask --------------------------------------------------------------
    private class GeneratePinTask extends AsyncTask<Void, Void, Integer> {

        /**
         * Result codes handled below: 1 asks the user for a PIN, 3 goes straight to token fetch
         * and setup, 4 reports that the name has no page, and any other value shows a generic
         * error.
         */
        int resultPinRequired = 1;
        int resultExisting = 3;
        int resultNotRegistered = 4;

        String url;

        GeneratePinTask(String url) {
            this.url = url;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // generate pin
            return OnlineBookingUtil.generatePinAndSendToDevice(url, SystemUtil.getAndroidId(getActivity()));
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            LogUtil.logDebugFormat("GeneratePinAndSendToDeviceTask", "resultCode : %d", resultCode);

            // Reloads before branching, so the controls are refreshed whatever the outcome,
            // including while the PIN dialog is open.
            reloadData();

            if(resultCode == resultPinRequired) {
                // ask password, then run the access task
                AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity());
                dialog.setTitle(getString(R.string.pin));
                // The number input type only limits the keyboard; the typed text is passed
                // unchanged to VerifyPasswordTask.
                final EditText passwordInput = new EditText(getActivity());
                passwordInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialog.setView(passwordInput);
                dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        VerifyPasswordTask task = new VerifyPasswordTask(passwordInput.getText().toString(), url);
                        task.execute();
                        resetState();
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialog.show();
            } else if (resultCode == resultExisting) {
                // generate token and run setup
                fetchTokenAndSetup(url, "existing");
            } else if (resultCode == resultNotRegistered) {
                // The message uses the field text, which may differ in case from the lowercased
                // url that was sent.
                showMessage(getString(R.string.msg_url_not_registered, "http://booking.example/booking/" + userNameEdit.getText().toString()));
            } else {
                showMessage("error");
            }
        }
    }

    // VerifyPasswordTask --------------------------------------------------------------------------
    private class VerifyPasswordTask extends AsyncTask<Void, Void, Boolean> {

        String pin;
        String url;

        VerifyPasswordTask(String pin, String url) {
            this.url = url;
            this.pin = pin;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // check password
            return OnlineBookingUtil.checkPin(pin, url);
        }

        @Override
        protected void onPostExecute(Boolean ret) {
            // A correct PIN is passed on to connectDeviceWithPin through fetchTokenAndSetup; a
            // wrong one only shows a message and reloads.
            if (ret) {
                fetchTokenAndSetup(url, pin);
            } else {
                // show message
                showMessage(getString(R.string.msg_password_wrong));
                reloadData();
            }
        }
    }

    /**
     * Token retrieval is asynchronous, and the listener is bound to the activity, so it is removed
     * if the activity stops before the token arrives; otherwise it starts WebBookingSetupTask.
     */
    private void fetchTokenAndSetup(String url, String pin) {
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.getToken().addOnSuccessListener(getActivity(), new TokenSuccessListener(this, url, pin));
    }

    // CheckNameTask -------------------------------------------------------------------------------
    private static class CheckNameTask extends AsyncTask<Void, Void, Boolean> {

        String name;
        boolean overwrite;
        /**
         * Weak so the fragment can be collected while the availability check runs.
         */
        WeakReference<OnlineBookingSettingFragment> activityRef;

        CheckNameTask(String name, boolean overwrite, OnlineBookingSettingFragment fragment) {
            this.name = name;
            this.overwrite = overwrite;
            this.activityRef = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // check account name availability
            return OnlineBookingUtil.checkUserNameAvailable(name);
        }

        /**
         * Both the fragment and its activity must still exist, since the token listener is bound
         * to the activity and SetupBookingTask reads from the fragment.
         */
        @Override
        protected void onPostExecute(Boolean ret) {
            OnlineBookingSettingFragment fragment = activityRef.get();

            if(fragment == null) {
                return;
            }

            if (fragment.getActivity() == null) {
                return;
            }

            BaseActivity activity = (BaseActivity) fragment.getActivity();
            if (ret) {
                LogUtil.logDebugFormat("OnlineBookingSettingFragment", "username %s is available", name);

                // get the messaging token, then run the setup
                FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
                //noinspection unchecked
                firebaseMessaging.getToken().addOnSuccessListener(activity, new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String token) {
                        LogUtil.logDebugFormat("OnlineBookingSettingFragment", "success to get token : %s", token);

                        // Passes overwrite as createNew, so replacing an existing name tries
                        // changeAccount first.
                        SetupBookingTask task = new SetupBookingTask(name, overwrite, token, fragment);
                        task.execute();
                    }
                });
            } else {
                // generate a message "username is selected"
                fragment.showMessage(String.format(fragment.getString(R.string.msg_selected_path_taken), name));
                // A taken name ends the flow here, and the name stays in the field for editing.
                fragment.reloadData();
            }
        }
    }
}
