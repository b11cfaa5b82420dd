// Stand-in for Epson ePOS2's Discovery: no network or Bluetooth search is made, so it finds nothing
// unless told of a device with addDevice (not in the SDK; for tests). Each known device is reported
// to the listener when discovery starts, and a device added while it runs is reported at once.
package com.epson.epos2.discovery;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.util.ArrayList;
import java.util.List;

public class Discovery {

    private static final List<DeviceInfo> devices = new ArrayList<>();
    private static DiscoveryListener listener;

    public static void start(Context context, FilterOption filter, DiscoveryListener discoveryListener) throws Epos2Exception {
        listener = discoveryListener;
        for (DeviceInfo device : new ArrayList<>(devices)) {
            discoveryListener.onDiscovery(device);
        }
    }

    public static void stop() throws Epos2Exception {
        listener = null;
    }

    public static void addDevice(DeviceInfo device) {
        devices.add(device);
        if (listener != null) {
            listener.onDiscovery(device);
        }
    }
}
