/*
 * Stand-in for the AdFalcon ad SDK, which no package registry here serves: its error codes.
 */
package com.noqoush.adfalcon.android.sdk.constant;

public enum ADFErrorCode {
    NO_AVAILABLE_ADS,
    AD_NOT_READY
}
