package com.melbevio.akhbar360.service.net;

/**
 * Receives the result of an HTTP request
 */
public interface HttpClientCallBack<T> {

    /**
     * When a parsed or cached response is available
     */
    void onSuccess(T response);

    /**
     * When the request fails or any exception occurs
     */
    void onFailure(Exception exception);
}
