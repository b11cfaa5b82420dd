// Stand-in for the vendor card-reader SDK's generated CardReaderPaymentFragment_MembersInjector:
// the two field setters the subclass injector calls.
package com.fenvevo.merchant.reader.ui.fragments;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.merchant.reader.models.AffiliateModel;

public final class CardReaderPaymentFragment_MembersInjector {

    public static void injectMAffiliateModel(CardReaderPaymentFragment instance, AffiliateModel mAffiliateModel) {
        instance.mAffiliateModel = mAffiliateModel;
    }

    public static void injectMConfigProvider(CardReaderPaymentFragment instance, ConfigProvider mConfigProvider) {
        instance.mConfigProvider = mConfigProvider;
    }
}
