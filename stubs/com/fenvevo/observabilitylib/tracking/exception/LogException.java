// Stand-in for the vendor observability library's LogException: an error, an optional name and
// parameters.
package com.fenvevo.observabilitylib.tracking.exception;

import com.fenvevo.observabilitylib.core.LogParameterValue;

import java.util.Map;

/**
 * Holds a name, error and parameter map, each stored exactly as passed, unchecked.
 */
public class LogException {

    private final String name;
    private final Throwable error;
    private final Map<String, LogParameterValue> parameters;

    public LogException(String name, Throwable error, Map<String, LogParameterValue> parameters) {
        this.name = name;
        this.error = error;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public Throwable getError() {
        return error;
    }

    public Map<String, LogParameterValue> getParameters() {
        return parameters;
    }
}
