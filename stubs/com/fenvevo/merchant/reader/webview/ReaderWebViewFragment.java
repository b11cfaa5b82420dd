// Stand-in for the vendor card-reader SDK's ReaderWebViewFragment: its Hilt base and injected
// observability adapter only.
package com.fenvevo.merchant.reader.webview;

import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;

public class ReaderWebViewFragment extends Hilt_ReaderWebViewFragment {
    ReaderObservabilityAdapterApi observabilityAdapter;
}
