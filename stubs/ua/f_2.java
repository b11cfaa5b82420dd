// Stand-in for the Socket Mobile Capture SDK's DeviceClient (scrambled name ua.f_2): a scanner
// attached to the capture client. None is attached here, so the stand-in has no implementation.
// f = getProperty(property, callback), b = getBatteryLevel(callback).
package ua;

import ra.e_2;

public interface f_2 {
    void f(e_2 property, va.a_2 callback);

    void b(va.a_2 callback);
}
