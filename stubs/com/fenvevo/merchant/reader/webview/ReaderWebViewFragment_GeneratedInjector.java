// Stand-in for the vendor card-reader SDK's generated Hilt injector of ReaderWebViewFragment.
package com.fenvevo.merchant.reader.webview;

public interface ReaderWebViewFragment_GeneratedInjector {
    void injectReaderWebViewFragment(ReaderWebViewFragment readerWebViewFragment);
}
