// Stand-in for the vendor observability library's event LogLevel.
package com.fenvevo.observabilitylib.tracking.event;

public enum LogLevel {
    INFO, ERROR
}
