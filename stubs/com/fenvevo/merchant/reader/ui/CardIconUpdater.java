// Stand-in for the vendor card-reader SDK's CardIconUpdater: only its injected image loader.
package com.fenvevo.merchant.reader.ui;

import com.nostra13.universalimageloader.core.ImageLoader;

public class CardIconUpdater {
    ImageLoader mImageLoader;
}
