// Stand-in for the vendor Pythia kit's LogLevel.
package com.fenvevo.pythia.kit;

public enum LogLevel {
    INFO, ERROR
}
