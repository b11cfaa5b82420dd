// Stand-in for the vendor card-reader SDK's ReaderWebViewActivity (its Hilt base only).
package com.fenvevo.merchant.reader.webview;

public class ReaderWebViewActivity extends Hilt_ReaderWebViewActivity {
}
