/*
 * Resolves endpoint URLs: a name starting with "http" is used as it is, and any other name is
 * appended to BASE_URL after a slash, as in BASE_URL/article/headlines.
 */
package com.melbevio.akhbar360.service.news;

import com.melbevio.akhbar360.service.BaseServiceInterface;

/**
 * Base Service
 */
public abstract class BaseService implements BaseServiceInterface {

    public static final String BASE_URL = "http://api.news-service.example/api";

    @Override
    public String getFullURL() {
        return getAPIName().startsWith("http") ? getAPIName() : BASE_URL + "/" + getAPIName();
    }

    public String getFullURL(String apiName) {
        return apiName.startsWith("http") ? apiName : BASE_URL + "/" + apiName;
    }
}
