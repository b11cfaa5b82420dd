/*
 * Hilt module installed in the singleton component. It binds each OpenTelemetry interface to its
 * concrete class, and it exposes the SDK built by OtelAppConfigurator. The OkHttp factory binding
 * and the SDK are scoped to the application component.
 */
package com.fenvevo.base.analytics.di

import com.fenvevo.base.analytics.observability.exporters.otel.OtelAppConfigurator
import com.fenvevo.base.analytics.observability.exporters.otel.OtelConfigurator
import com.fenvevo.base.analytics.observability.exporters.otel.OtelNetworkAttributesMapper
import com.fenvevo.base.analytics.observability.exporters.otel.OtelNetworkAttributesMapperImpl
import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactory
import com.fenvevo.base.analytics.observability.exporters.otel.OtelOkhttpFactoryImpl
import com.fenvevo.base.analytics.observability.exporters.otel.span.NetworkTracingSpanController
import com.fenvevo.base.analytics.observability.exporters.otel.span.NetworkTracingSpanControllerImpl
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import io.opentelemetry.sdk.OpenTelemetrySdk
import javax.inject.Singleton

@InstallIn(SingletonComponent::class)
@Module
interface HiltOpenTelemetryModule {
    /**
     * Requests for OtelConfigurator receive OtelAppConfigurator, the same class that supplies the
     * SDK below.
     */
    @Binds
    fun bindOtelConfiguration(implementation: OtelAppConfigurator): OtelConfigurator

    /**
     * Singleton scope makes every injection of OtelOkhttpFactory share one instance.
     */
    @Singleton
    @Binds
    fun bindOtelOkHttp(implementation: OtelOkhttpFactoryImpl): OtelOkhttpFactory

    @Binds
    fun bindOtelNetworkAttributesMapper(implementation: OtelNetworkAttributesMapperImpl): OtelNetworkAttributesMapper

    @Binds
    fun bindNetworkTracingSpanController(implementation: NetworkTracingSpanControllerImpl): NetworkTracingSpanController

    companion object {
        /**
         * Does not build the SDK itself; it returns the otelSDK property of the injected
         * configurator.
         */
        @Provides
        @Singleton
        fun provideTelemetrySDK(otelAppConfigurator: OtelAppConfigurator): OpenTelemetrySdk {
            return otelAppConfigurator.otelSDK
        }
    }
}
