// Stand-in for the vendor observability library's LogEvent: a named event with a level and
// parameters.
package com.fenvevo.observabilitylib.tracking.event;

import com.fenvevo.observabilitylib.core.LogParameterValue;

import java.util.Map;

public class LogEvent {

    private final LogLevel level;
    private final String name;
    private final Map<String, LogParameterValue> parameters;

    public LogEvent(LogLevel level, String name, Map<String, LogParameterValue> parameters) {
        this.level = level;
        this.name = name;
        this.parameters = parameters;
    }

    public LogLevel getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public Map<String, LogParameterValue> getParameters() {
        return parameters;
    }
}
