// Stand-in for the vendor's Pythia logging kit: no log service is reached; each record is written
// to the Android log (tag "Pythia").
package com.fenvevo.pythia.kit

import android.util.Log

class Pythia {
    fun log(
        logLevel: LogLevel,
        name: String,
        baggage: Map<String, String>,
        params: Map<String, String>,
        metrics: List<Metric>
    ) {
        Log.println(if (logLevel == LogLevel.ERROR) Log.ERROR else Log.INFO, "Pythia", "$name $params")
    }
}
