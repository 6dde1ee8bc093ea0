/*
 * Contract for services that name an API endpoint and resolve its full URL, plus cache periods in
 * seconds that HttpClient accepts; -1 turns caching off.
 */
package com.melbevio.akhbar360.service;

public interface BaseServiceInterface {

    public static final int CACHE_PERIOD_DISABLED = -1;

    public static final int CACHE_PERIOD_30S = 30;
    public static final int CACHE_PERIOD_1M = 1 * 60;
    public static final int CACHE_PERIOD_1H = 1 * 60 * 60;
    public static final int CACHE_PERIOD_6H = 6 * 60 * 60;
    public static final int CACHE_PERIOD_12H = 12 * 60 * 60;
    public static final int CACHE_PERIOD_ONE_DAY = 24 * 60 * 60;
    public static final int CACHE_PERIOD_ONE_WEEK = 24 * 60 * 60 * 7;

    public String getAPIName();

    public String getFullURL();
}
