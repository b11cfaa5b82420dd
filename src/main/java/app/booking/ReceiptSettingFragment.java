/*
 * Lets the user choose which receipt printer the app uses and how it prints, saving every choice
 * straight to AppPreferences rather than keeping it in the fragment. A printer-type toggle
 * switches between Epson mode, where the Epson Discovery SDK finds network printers and reports
 * them through onDiscovery, and generic mode, which lists already paired Bluetooth devices. Either
 * way, entries land in DeviceListAdapter. Both routes first pass through
 * ReceiptPrinterPermissions, which calls back into startDiscovery or loadBondedDevices once
 * permissions are held. Tapping a row saves or clears the printer target, while the spinners and a
 * toggle store model, language and paper width codes. Discovery is stopped whenever the fragment
 * pauses, stops or switches to generic mode.
 */
package app.booking;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.epson.epos2.Epos2Exception;
import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.DiscoveryListener;
import com.epson.epos2.discovery.FilterOption;
import com.google.android.material.button.MaterialButtonToggleGroup;

import app.ui.AlertDialogBuilder;
import app.ui2.BaseFragment;
import app.util.AppPreferences;
import app.util.FormatUtil;
import app.util.LogUtil;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.alrirex.tapbiz.R;

/**
 * Implements DiscoveryListener so it can be passed to Discovery.start and receive each found
 * printer in onDiscovery.
 */
public class ReceiptSettingFragment extends BaseFragment implements DiscoveryListener {
  Spinner modelSpinner, languageSpinner;
  ListView printerList;
  DeviceListAdapter deviceAdapter;
  MaterialButtonToggleGroup paperWidthToggle, printerTypeToggle;

  // model list
  String[] modelNames = new String[] {"TM-M10", "TM-M30", "TM-P20", "TM-P60", "TM-P60II", "TM-P80", "TM-T20", "TM-T60", "TM-T70", "TM-T81",
      "TM-T82", "TM-T83", "TM-T83III", "TM-T88", "TM-T90", "TM-T90KP", "TM-T100", "TM-U220", "TM-U330", "TM-L90", "TM-H6000", "TM-M30II",
      "TS-100", "TM-M50", "TM-T88VII", "TM-L90LFC", "EU-M30", "TM-L100", "TM-P20II", "TM-P80II"};
  // Epson printer model codes, in the same order as modelNames
  int[] modelCodes = new int[] {0, 1, 2, 3, 4, 5,
      6, 7, 8, 9, 10, 11, 19, 12,
      13, 14, 20, 15, 16, 17, 18,
      22, 23, 24, 25, 26, 27, 28,
      30, 31};

  // language list
  String[] languageNames = new String[] {"Alphabet/Europe", "Japanese", "Chinese", "Taiwan", "Korean", "Thai", "South Asia"};
  // Epson printer language codes, in the same order as languageNames
  int[] languageCodes = new int[] {0, 1, 2, 3,
      4, 5, 6};

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.receipt_printer_setting, container, false);

    modelSpinner = (Spinner) rootView.findViewById(R.id.model);
    languageSpinner = (Spinner) rootView.findViewById(R.id.language);
    paperWidthToggle = (MaterialButtonToggleGroup) rootView.findViewById(R.id.segment_paper_width);
    Button supportedLink = (Button) rootView.findViewById(R.id.supported_printer_link);

    printerList = (ListView) rootView.findViewById(R.id.printer_table);
    // The adapter must exist before printerTypeToggle.check below, because that check runs the
    // type listener, which clears and refills this adapter.
    deviceAdapter = new DeviceListAdapter(getActivity());
    printerList.setAdapter(deviceAdapter);
    printerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's DeviceItem; its target is what gets saved here and later compared in getView
        // to decide which radio is checked.
        DeviceItem item = (DeviceItem) parent.getAdapter().getItem(position);
        LogUtil.logDebugFormat("ReceiptPrinterFragment", "selected deviceTarget : %s", item.getTarget());

        // Tapping the saved printer again clears the choice by storing null, and any other row
        // replaces it, so at most one target is saved at a time.
        if (item.getTarget().equals(AppPreferences.getReceiptPrinterTarget())) {
          // deselect
          AppPreferences.setReceiptPrinterTarget(null);
        } else {
          AppPreferences.setReceiptPrinterTarget(item.getTarget());
        }
        // The selection lives only in preferences, so the list must redraw for getView to move the
        // checked radio.
        deviceAdapter.notifyDataSetChanged();
      }
    });

    LinearLayout modelLayout = (LinearLayout) rootView.findViewById(R.id.model_layout);
    printerTypeToggle = (MaterialButtonToggleGroup) rootView.findViewById(R.id.printer_type_segment);
    printerTypeToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {

      @Override
      public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        LogUtil.logDebugFormat("ReceiptPrinterFragment", "typeSegment checked %b isEpson %b", isChecked, checkedId == R.id.radio_epson);
        // The toggle also reports the previously checked button with isChecked false; only the
        // newly checked button does any work.
        if (isChecked) {
          // Rows from the previous mode are dropped before the new source refills the list.
          deviceAdapter.clear();
          // reset saved target if target type is changed
          if (checkedId == R.id.radio_epson && !isEpsonMode()
              || checkedId == R.id.radio_generic && isEpsonMode()) {
            // isEpsonMode still reads the type stored before this change, because
            // setReceiptPrinterType runs further down. So a saved target is cleared only when the
            // mode really switches, for example stored type 1 with the Epson button checked.
            AppPreferences.setReceiptPrinterTarget(null);
          }

          if (checkedId == R.id.radio_epson) {
            // Starts discovery now if permissions are held, otherwise after
            // onRequestPermissionsResult grants them. Type 0 is the value isEpsonMode treats as
            // Epson.
            ReceiptPrinterPermissions.requestNetworkDiscovery(ReceiptSettingFragment.this);
            AppPreferences.setReceiptPrinterType(0);
          } else if (checkedId == R.id.radio_generic) {
            try {
              // Network discovery is stopped before listing paired devices; an error from stopping
              // is only printed.
              Discovery.stop();
            } catch (Epos2Exception ignored) {
              ignored.printStackTrace();
            }
            ReceiptPrinterPermissions.requestBondedDevices(ReceiptSettingFragment.this);
            AppPreferences.setReceiptPrinterType(1);
          }

          // Read after the new type is stored, so these reflect the mode just chosen. The model
          // row is GONE in generic mode, while the link keeps its space as INVISIBLE.
          supportedLink.setVisibility(isEpsonMode() ? View.VISIBLE : View.INVISIBLE);
          modelLayout.setVisibility(isEpsonMode() ? View.VISIBLE : View.GONE);
        }
      }
    });
    // Checking after the listener is attached makes the listener run for the stored mode, which
    // fills the list on first display.
    if (isEpsonMode()) {
      printerTypeToggle.check(R.id.radio_epson);
    } else {
      printerTypeToggle.check(R.id.radio_generic);
    }

    final ArrayAdapter<String> modelAdapter = new ArrayAdapter<String>(requireActivity(), R.layout.spinner_textview);
    modelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    modelAdapter.addAll(modelNames);
    modelSpinner.setAdapter(modelAdapter);
    // Restores the stored model by finding its code's position in modelCodes; spinner position and
    // array index line up because modelNames was added in the same order.
    modelSpinner.setSelection(ArrayUtils.indexOf(modelCodes, AppPreferences.getReceiptPrinterModelCode()));
    modelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Maps the chosen position back to a code, so modelNames and modelCodes must keep the same
        // length and order; for example, position 12 (TM-T83III) saves modelCodes[12], which is
        // 19.
        AppPreferences.setReceiptPrinterModelCode(modelCodes[position]);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });

    ArrayAdapter<String> langAdapter =
        new ArrayAdapter<String>(requireActivity(), R.layout.spinner_textview, languageNames);
    langAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    languageSpinner.setAdapter(langAdapter);
    // Same restore as the model spinner: the stored language code's position in languageCodes
    // becomes the spinner position.
    languageSpinner.setSelection(ArrayUtils.indexOf(languageCodes, AppPreferences.getReceiptPrinterLanguageCode()));
    languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Same position-to-code mapping as the model spinner, using languageNames and
        // languageCodes.
        AppPreferences.setReceiptPrinterLanguageCode(languageCodes[position]);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
    });

    // Set before the listener is added, so restoring the stored width does not write it back. Code
    // 0 shows 58mm, and any other stored code shows 80mm.
    paperWidthToggle.check(AppPreferences.getReceiptPaperWidthCode() == 0 ? R.id.radio_58mm : R.id.radio_80mm);
    paperWidthToggle.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {

      @Override
      public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        if (!isChecked) {
          return;
        }

        // Any button other than 58mm stores 1; for example, checking 80mm saves 1 and checking
        // 58mm saves 0.
        int widthCode = checkedId == R.id.radio_58mm ? 0 : 1;
        AppPreferences.setReceiptPaperWidthCode(widthCode);
      }
    });

    supportedLink.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        builder.setTitle(R.string.epson_printer);
        // Lists every model name joined with slashes, which is the same list the model spinner
        // offers.
        builder.setMessage(FormatUtil.join(modelNames, " / "));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, null);

        builder.create().show();
      }
    });

    return rootView;
  }

  @Override
  public void onDiscovery(DeviceInfo deviceInfo) {
    LogUtil.logDebugFormat("ReceiptPrinterFragment", "onDiscovery : %s %d %s",
        deviceInfo.getDeviceName(), deviceInfo.getDeviceType(), deviceInfo.getTarget());

    // Built here from the SDK's DeviceInfo, then added on the UI thread, because the adapter's
    // list and notifyDataSetChanged feed the ListView.
    final DeviceItem item = new DeviceItem(deviceInfo.getDeviceName(), deviceInfo.getTarget());
    requireActivity().runOnUiThread(new Runnable() {

      @Override
      public void run() {
        deviceAdapter.addDevice(item);
      }
    });
  }

  @Override
  public void onPause() {
    super.onPause();
    try {
      // Discovery is stopped on both pause and stop; an error from stopping is printed and
      // otherwise ignored.
      Discovery.stop();
    } catch (Epos2Exception ignored) {
      ignored.printStackTrace();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Forwards the request code to ReceiptPrinterPermissions, which resumes the matching listing
    // once permissions are granted.
    ReceiptPrinterPermissions.handlePermissionResult(ReceiptSettingFragment.this, requestCode, grantResults);
  }

  @Override
  public void onStop() {
    super.onStop();
    try {
      Discovery.stop();
    } catch (Epos2Exception ignored) {
      ignored.printStackTrace();
    }
  }

  /**
   * Called once Bluetooth permissions are held. It adds each paired device with its trimmed
   * address as target and relies on addDevice to skip ones already listed.
   */
  public void loadBondedDevices() {
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    // getDefaultAdapter returns null on hardware without Bluetooth, which leaves the list empty.
    if (adapter == null) return;

    Set<BluetoothDevice> devices = adapter.getBondedDevices();
    // Iterates over a copy of the bonded set rather than the set itself.
    for (BluetoothDevice device : new ArrayList<BluetoothDevice>(devices)) {
      deviceAdapter.addDevice(new DeviceItem(device.getName(), trimToMacAddress(device.getAddress())));
    }
  }

  // keeps the trailing 17 characters (a MAC address)
  private String trimToMacAddress(String target) {
    // Empty input yields null; otherwise the last 17 characters are kept. A 17-character address
    // such as 00:11:22:33:44:55 passes through unchanged, and the input must be at least 17
    // characters long.
    if (FormatUtil.isEmpty(target)) return null;
    return target.substring(target.length() - 17);
  }

  /**
   * Starts network discovery with this fragment as listener. Each found printer arrives in
   * onDiscovery until Discovery.stop runs in onPause, onStop or when generic mode is chosen. A
   * start failure is only printed, leaving the list empty.
   */
  public void startDiscovery() {
    FilterOption filterOption = new FilterOption();
    filterOption.setDeviceType(0);
    filterOption.setDeviceModel(0);
    filterOption.setEpsonFilter(0);

    try {
      Discovery.start(requireActivity(), filterOption, this);
    } catch (Epos2Exception ignored) {
      ignored.printStackTrace();
    }
  }

  /**
   * Stored type 0 means Epson, and any other value counts as generic.
   */
  boolean isEpsonMode() {
    return AppPreferences.getReceiptPrinterType() == 0;
  }

  /**
   * Reached from ReceiptPrinterPermissions.handlePermissionResult.
   */
  void showPermissionDenied() {
    Toast.makeText(getActivity(), getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  /**
   * Immutable row holding a display name and the target string that identifies the printer and is
   * saved as the selection.
   */
  static class DeviceItem {
    private final String name, target;

    DeviceItem(String name, String target) {
      this.name = name;
      this.target = target;
    }

    public String getName() {
      return name;
    }

    public String getTarget() {
      return target;
    }
  }

  /**
   * Backs the printer ListView. It holds one row per target in arrival order and reads the saved
   * selection from AppPreferences on every draw.
   */
  static class DeviceListAdapter extends BaseAdapter {
    List<DeviceItem> devices;
    Context context;

    DeviceListAdapter(Context context) {
      super();
      devices = new ArrayList<DeviceItem>();
      this.context = context;
    }

    /**
     * Skips an item whose target equals one already listed, so repeated discovery reports of one
     * printer give a single row; the list is refreshed either way.
     */
    void addDevice(DeviceItem device) {
      boolean isExist = false;
      for (DeviceItem entry : devices) {
        if (entry.getTarget().equals(device.getTarget())) {
          isExist = true;
          break;
        }
      }

      if (!isExist) {
        devices.add(device);
      }
      notifyDataSetChanged();
    }

    void clear() {
      devices.clear();
      notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      LayoutInflater inflater = LayoutInflater.from(context);

      if (convertView == null) {
        convertView = inflater.inflate(R.layout.simple_list_item_2_single_choice, parent, false);
        holder = new ViewHolder();
        holder.nameView = ((TextView) convertView.findViewById(R.id.text1));
        holder.addressView = ((TextView) convertView.findViewById(com.fenvevo.identity.R.id.text2));
        holder.radioButton = ((RadioButton) convertView.findViewById(com.fenvevo.identity.R.id.radio));
        convertView.setTag(holder);

      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      DeviceItem currentDevice = devices.get(position);
      holder.nameView.setText(currentDevice.getName());
      holder.addressView.setText(currentDevice.getTarget());

      // The radio is checked only for the row whose target equals the saved target, so a null
      // saved target leaves every row unchecked.
      LogUtil.logDebugFormat("ReceiptPrinterFragment", "deviceTarget : %s registered %s", currentDevice.getTarget(), AppPreferences.getReceiptPrinterTarget());

      // RadioButton
      holder.radioButton.setChecked(currentDevice.getTarget().equals(AppPreferences.getReceiptPrinterTarget()));

      return convertView;
    }

    @Override
    public int getCount() {
      return devices.size();
    }

    @Override
    public Object getItem(int position) {
      return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the id, so ids shift when the list is cleared or refilled.
      return position;
    }

    static class ViewHolder {
      TextView nameView;
      TextView addressView;
      RadioButton radioButton;
    }
  }

}
