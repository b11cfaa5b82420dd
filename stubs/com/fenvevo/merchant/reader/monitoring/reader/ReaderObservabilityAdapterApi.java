// Stand-in for the vendor card-reader SDK's ReaderObservabilityAdapterApi (used as a type only).
package com.fenvevo.merchant.reader.monitoring.reader;

public interface ReaderObservabilityAdapterApi {
}
