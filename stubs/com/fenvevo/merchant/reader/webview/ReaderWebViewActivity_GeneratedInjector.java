// Stand-in for the vendor card-reader SDK's generated Hilt injector of ReaderWebViewActivity.
package com.fenvevo.merchant.reader.webview;

public interface ReaderWebViewActivity_GeneratedInjector {
    void injectReaderWebViewActivity(ReaderWebViewActivity readerWebViewActivity);
}
