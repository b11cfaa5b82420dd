// Stand-in for the vendor analytics module's PythiaMonitoringLogger (used as a type only).
package com.fenvevo.base.analytics.monitoring;

public class PythiaMonitoringLogger {
}
