// Stand-in for the vendor Pythia kit's CounterMetric: a named counter with parameters.
package com.fenvevo.pythia.kit;

import java.util.Map;

public class CounterMetric implements Metric {

    private final String name;
    private final Map<String, String> params;

    public CounterMetric(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }
}
