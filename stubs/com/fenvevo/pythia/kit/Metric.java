// Stand-in for the vendor Pythia kit's Metric: a metric sent with a log record.
package com.fenvevo.pythia.kit;

public interface Metric {
}
