// Stand-in for the vendor card-reader SDK's CardReaderPaymentFragment: only its injected fields.
package com.fenvevo.merchant.reader.ui.fragments;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.ui.SumUpBaseFragment;
import com.fenvevo.merchant.reader.models.AffiliateModel;

public class CardReaderPaymentFragment extends SumUpBaseFragment {
    AffiliateModel mAffiliateModel;
    ConfigProvider mConfigProvider;
}
