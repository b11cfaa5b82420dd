// Stand-in for the vendor's analytics module: provides the Pythia kit and its monitoring logger.
package com.fenvevo.base.analytics.di

import android.content.Context
import com.fenvevo.base.analytics.model.AppConfiguration
import com.fenvevo.base.analytics.monitoring.PythiaMonitoringLogger
import com.fenvevo.pythia.kit.Pythia

interface HiltBaseAnalyticsModule {
    companion object {
        fun providePythiaMonitoringLogger(context: Context, appConfiguration: AppConfiguration): PythiaMonitoringLogger =
            PythiaMonitoringLogger()

        fun providePythiaObservabilityLib(context: Context, appConfiguration: AppConfiguration): Pythia = Pythia()
    }
}
