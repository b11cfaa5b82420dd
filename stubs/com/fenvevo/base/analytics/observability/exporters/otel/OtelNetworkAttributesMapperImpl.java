// Stand-in for the vendor analytics module's OtelNetworkAttributesMapperImpl (bound to OtelNetworkAttributesMapper only).
package com.fenvevo.base.analytics.observability.exporters.otel;

import javax.inject.Inject;

public class OtelNetworkAttributesMapperImpl implements OtelNetworkAttributesMapper {

    @Inject
    public OtelNetworkAttributesMapperImpl() {
    }
}
