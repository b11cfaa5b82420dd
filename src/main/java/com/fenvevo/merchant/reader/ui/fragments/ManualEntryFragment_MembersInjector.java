/*
 * Injects a ManualEntryFragment's affiliate model, config provider and payment controller. The
 * first two are set through CardReaderPaymentFragment_MembersInjector's static setters, which
 * accept this fragment as their instance. Those fields are therefore written by that injector's
 * code, and only the payment controller is set by a setter declared here.
 */
package com.fenvevo.merchant.reader.ui.fragments;

import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.merchant.reader.controllers.PaymentController;
import com.fenvevo.merchant.reader.models.AffiliateModel;

import javax.inject.Provider;

import dagger.MembersInjector;

public final class ManualEntryFragment_MembersInjector implements MembersInjector<ManualEntryFragment> {
  private final Provider<AffiliateModel> mAffiliateModelProvider;

  private final Provider<ConfigProvider> mConfigProvider;

  private final Provider<PaymentController> mPaymentControllerProvider;

  public ManualEntryFragment_MembersInjector(Provider<AffiliateModel> mAffiliateModelProvider,
      Provider<ConfigProvider> mConfigProvider,
      Provider<PaymentController> mPaymentControllerProvider) {
    this.mAffiliateModelProvider = mAffiliateModelProvider;
    this.mConfigProvider = mConfigProvider;
    this.mPaymentControllerProvider = mPaymentControllerProvider;
  }

  @Override
  public void injectMembers(ManualEntryFragment instance) {
    // The affiliate model and config are set before the payment controller. A failing get() leaves
    // every field after it unset.
    CardReaderPaymentFragment_MembersInjector.injectMAffiliateModel(instance, mAffiliateModelProvider.get());
    CardReaderPaymentFragment_MembersInjector.injectMConfigProvider(instance, mConfigProvider.get());
    injectMPaymentController(instance, mPaymentControllerProvider.get());
  }

  public static MembersInjector<ManualEntryFragment> create(
      Provider<AffiliateModel> mAffiliateModelProvider, Provider<ConfigProvider> mConfigProvider,
      Provider<PaymentController> mPaymentControllerProvider) {
    return new ManualEntryFragment_MembersInjector(mAffiliateModelProvider, mConfigProvider, mPaymentControllerProvider);
  }

  /**
   * This is the only setter defined in this class; the other two fields are written through
   * CardReaderPaymentFragment_MembersInjector.
   */
  public static void injectMPaymentController(ManualEntryFragment instance,
      PaymentController mPaymentController) {
    instance.mPaymentController = mPaymentController;
  }
}
