// Stand-in for the vendor observability library's ExportContext: the log domain records are
// exported under.
package com.fenvevo.observabilitylib.core;

public class ExportContext {

    private final LogDomain logDomain;

    public ExportContext(LogDomain logDomain) {
        this.logDomain = logDomain;
    }

    public LogDomain getLogDomain() {
        return logDomain;
    }
}
