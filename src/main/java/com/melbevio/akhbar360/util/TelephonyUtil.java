package com.melbevio.akhbar360.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melbevio.akhbar360.NewsApp;

import java.util.Locale;

public class TelephonyUtil {
    private static String countryCode;

    public static String getSimCountryIso () {
        try {
            // Caches the first non-null result, and a null or empty one (no SIM) falls back to the
            // default locale's country. An exception is ignored and leaves null, so the next call
            // tries again.
            if (countryCode == null && ((countryCode = ((TelephonyManager) NewsApp.getNewsApp().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso()) == null || countryCode.isEmpty())) {
                countryCode = Locale.getDefault().getCountry();
            }
        }
        catch (Exception exp) {
        }

        return countryCode;
    }
}
