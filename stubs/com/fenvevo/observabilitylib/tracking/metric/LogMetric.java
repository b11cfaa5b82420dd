// Stand-in for the vendor observability library's LogMetric: a named metric with parameters.
package com.fenvevo.observabilitylib.tracking.metric;

import com.fenvevo.observabilitylib.core.LogParameterValue;

import java.util.Map;

public class LogMetric {

    private final String name;
    private final Map<String, LogParameterValue> parameters;

    public LogMetric(String name, Map<String, LogParameterValue> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public Map<String, LogParameterValue> getParameters() {
        return parameters;
    }
}
