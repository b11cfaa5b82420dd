// Stand-in for the vendor observability library's log domain: a named area of the app.
package com.fenvevo.observabilitylib.core;

public class LogDomain {

    private final String value;

    public LogDomain(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
