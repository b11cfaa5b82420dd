// Stand-in for the vendor's UserDetailsProvider: the signed-in merchant's code and business country
// (null when unknown).
package com.fenvevo.base.common.config;

public interface UserDetailsProvider {
    String getMerchantCode();

    String getBusinessCountryCode();
}
