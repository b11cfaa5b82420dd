/*
 * Settings screen for a capture scanner. A toggle stores whether capture is enabled and shows or
 * hides the scanner details; enabling also calls sa.a_2 and restarts the activity. Between onStart
 * and onStop the screen is registered on the default EventBus, so sticky device and connection
 * events arrive on the main thread and update the status views. Each device-state event or scan
 * passes its capture module to configureScanner, which makes two asynchronous calls whose
 * callbacks fill in the scanner name and battery level.
 */
package au.com.alrirex.activity.admin;

import android.content.Intent;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.google.android.material.button.MaterialButtonToggleGroup;

import au.com.alrirex.activity.BaseActivity;

import app.util.AppPreferences;
import app.util.LogUtil;

import java.util.Locale;

import javax.annotation.Nullable;

import net.alrirex.tapbiz.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ra.b_2;
import ra.e_2;

import ua.f_2;
import ua.h_2;
import ua.i_2;

public class BarcodeScannerActivity extends BaseActivity {

    private TextView serviceStatusView;
    private TextView scannerStatusView;
    private TextView batteryLevelView;


    @Override
    protected void setupContent() {
        setTitle(R.string.barcode_scanner);
        setContentView(R.layout.barcode_scanner);

        serviceStatusView = findViewById(R.id.service_status);
        scannerStatusView = findViewById(R.id.scanner_status);
        batteryLevelView = findViewById(R.id.battery_level);

        LinearLayout scannerDetailLayout = findViewById(R.id.scanner_detail_layout);

        MaterialButtonToggleGroup scannerEnabledView = findViewById(R.id.enable_socket_mobile);
        // The initial check and the detail visibility come from the same preference, and the
        // listener is added afterwards, so this initial check does not trigger it.
        scannerEnabledView.check(AppPreferences.isSocketMobileCaptureEnabled() ? R.id.enabled : R.id.disabled);
        scannerDetailLayout.setVisibility(AppPreferences.isSocketMobileCaptureEnabled() ? View.VISIBLE : View.GONE);

        scannerEnabledView.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                // The group reports both the newly checked and the unchecked button; acting only
                // when isChecked is true handles each switch once. Disabling only hides the
                // details and keeps the activity running.
                if (isChecked) {
                    boolean enabled = checkedId == R.id.enabled;
                    AppPreferences.setSocketMobileCaptureEnabled(enabled);
                    scannerDetailLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
                    if (enabled) {
                        sa.a_2.l(getApplicationContext())
                                .c(false)
                                .a();

                        // restart activity
                        finish();
                        // finish followed by startActivity(getIntent()) relaunches this same
                        // screen, which is then set up again with capture enabled.
                        startActivity(getIntent());
                    }
                }
            }
        });

        TextView socketMobileStoreLink = findViewById(R.id.socket_mobile_store_link);
        // The store link is built as an HTML anchor from string resources, and LinkMovementMethod
        // makes it respond to taps.
        socketMobileStoreLink.setText(HtmlCompat
                .fromHtml(String.format("<a href=\"%s\">%s</a>", getString(R.string.socket_mobile_store_url), getString(R.string.socket_mobile_store_label)), HtmlCompat.FROM_HTML_MODE_COMPACT));
        socketMobileStoreLink.setMovementMethod(LinkMovementMethod.getInstance());

        View setupSocketMobileButton = findViewById(R.id.install_socketmobile_companion);
        setupSocketMobileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sa.a_2.q(BarcodeScannerActivity.this);
            }
        });

        TextView bluetoothSettings = findViewById(R.id.bluetooth_setting);
        bluetoothSettings.setText(String.format(Locale.getDefault(),"Bluetooth %s", getString(R.string.setting)));
        bluetoothSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intent);
            }
        });
    }


    @Override
    protected void onStart() {
        // Registering here and unregistering in onStop limits event delivery to while the screen
        // is started; sticky subscribers also receive the last posted event right after
        // registering.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /*
     * EventBus
     * */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCaptureDeviceStateChange(i_2 evt) {
        h_2 state = evt.b();
        LogUtil.logDebugFormat(logTag, "device state : %d", state.a());

        // State code 8 shows Ready, 4 shows Open and any other code shows Not Ready; the event's
        // module is then configured.
        switch (state.a()) {
            case 8:
                serviceStatusView.setText("Ready");
                break;
            case 4:
                serviceStatusView.setText("Open");
                break;
            default:
                serviceStatusView.setText("Not Ready");
        }

        configureScanner(evt.a());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCaptureServiceConnectionStateChange(ta.a_2 evt) {
        // Calls sa.a_2.t with this activity only when both evt.a().c() and sa.a_2.s() are true.
        if (evt.a().c() && sa.a_2.s()) {
            sa.a_2.t(this);
        }
        LogUtil.logDebug(logTag, "connection state change");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_help).setVisible(true);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            // The help item made visible in onCreateOptionsMenu opens help for a fixed id and
            // consumes the click.
            openHelp(900006667666L);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureScanner(f_2 captureModule) {

        // Each callback logs any error and otherwise switches on the returned data's id, reacting
        // only to the one id that it handles.
        captureModule.f(e_2.b(327936), new va.a_2() {
            @Override
            public void a(@Nullable b_2 error, @Nullable e_2 data) {
                if (error != null) {
                    LogUtil.logDebug("onComplete", String.format("capture error %s", error.b()));
                } else if (data != null) {
                    LogUtil.logDebugFormat(logTag, "onComplete id : %d", data.i());
                    switch (data.i()) {
                        case 327936:
                            LogUtil.logDebugFormat(logTag, "DEVICE_FRIENDLY_NAME : %s", data.k());
                            // Only this id updates the scanner status text, using the string value
                            // data.k().
                            scannerStatusView.setText(data.k());
                            break;
                    }
                }
            }
        });

        captureModule.b(new va.a_2() {
            @Override
            public void a(@Nullable b_2 error, @Nullable e_2 data) {
                if (error != null) {
                    LogUtil.logDebug("onComplete", String.format("capture error %s", error.b()));
                } else if (data != null) {
                    LogUtil.logDebugFormat(logTag, "onComplete id : %d", data.i());
                    switch (data.i()) {
    
                        case 65803:
                            LogUtil.logDebug("onComplete", String.format("property set %d", data.i()));
                            int value = data.j();
                            // the value packs max, min and current level into its upper bytes
                            Double batteryPercentage = ((value >>> 8) & 0xff) * 100.0 / (((value >>> 24) & 0xff) - ((value >>> 16) & 0xff));
                            batteryLevelView.setText(String.format("%d %%", batteryPercentage.intValue()));
                            break;
                        default:
                    }
    
                }
            }
        });
    }

    /*
     * EventBus
     * */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScan(ua.e_2 evt) {
        // This subscriber is not sticky, so only scans made while the screen is registered arrive;
        // the decoded text is shown in a dialog and the scan's module is configured again.
        LogUtil.logDebug(logTag, "onScan() called with: event = [" + evt + "]");

        // Obtain the decoded data
        String data = evt.a().d();

        String dataSource = evt.a().c().d();

        LogUtil.logDebugFormat(logTag, "onScan data : %s dataSource : %s", data, dataSource);

        showDialogOptional("success", data, null);

        configureScanner(evt.b());
    }
}
