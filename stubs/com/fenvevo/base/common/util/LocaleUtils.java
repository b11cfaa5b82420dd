// Stand-in for the vendor's LocaleUtils: the locale currently in use.
package com.fenvevo.base.common.util;

import java.util.Locale;

import javax.inject.Inject;

public class LocaleUtils {

    @Inject
    public LocaleUtils() {
    }

    public Locale currentLocale() {
        return Locale.getDefault();
    }
}
