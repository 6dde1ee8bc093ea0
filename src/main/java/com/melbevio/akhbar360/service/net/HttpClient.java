/*
 * Runs JSON HTTP GET and POST calls with a response cache in front of them. get and post each
 * start a thread that hashes the URL (and, for POST, the sorted parameters) into a key. If
 * CacheUtil has a response for that key, the thread delivers it on another thread; otherwise it
 * enqueues an OkHttp call tagged with the key and carrying the X-AppId header. Replies go through
 * handleResponse, which parses them into the requested BaseResponse subclass, reports them and
 * caches them. Network failures go through handleFailure, which tries an expired cache entry
 * before reporting failure. One lazily created OkHttpClient is shared by every call, so
 * cancelRequest can find calls by tag.
 */
package com.melbevio.akhbar360.service.net;

import com.melbevio.akhbar360.service.BaseServiceInterface;
import com.melbevio.akhbar360.service.news.response.BaseResponse;
import com.melbevio.akhbar360.util.CacheUtil;
import com.melbevio.akhbar360.util.HashingUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {

    public static final String APPLICATION_ID = "YOUR_APP_ID";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    static OkHttpClient client;

    /**
     * A reply outside the 2xx range throws IOException, which the enqueue callbacks turn into
     * callBack.onFailure. With a null callback the body is never read, parsed or cached, which is
     * how fire-and-forget requests run. responseType must be a BaseResponse with a no-argument
     * constructor, because it is instantiated only to call parseResponse.
     */
    protected static void handleResponse(Response response, Class responseType, HttpClientCallBack callBack, String apiKey, int cachePeriod) throws IOException, IllegalAccessException, InstantiationException {
        if (!response.isSuccessful()) {
            throw new IOException("Unexpected code " + response);
        }
        if (callBack == null) {
            return;
        }
        String responseStr = response.body().string();
        BaseResponse responseBase = ((BaseResponse) responseType.newInstance()).parseResponse(responseStr);
        responseBase.setJsonString(responseStr);
        try {
            callBack.onSuccess(responseBase);

            // Caching happens only for status_code 0, and only after onSuccess returns, since an
            // exception from onSuccess jumps straight to the catch.
            if (responseBase.status_code == 0) {
                CacheUtil.putResponse(apiKey, responseBase, cachePeriod);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to an expired cached response when the request fails.
     */
    protected static void handleFailure(IOException exception, String apiKey, Class responseType, HttpClientCallBack callBack) {
        try {
            // If a cached response exists, it is delivered as a success and the IOException is
            // only logged; the caller sees onFailure only when nothing is cached.
            BaseResponse response = CacheUtil.getResponse(apiKey, responseType, true);
            if (response != null) {
                callBack.onSuccess(response);
            } else if (callBack != null) {
                callBack.onFailure(exception);
            }

            exception.printStackTrace();
        } catch (Exception e) {

        }
    }

    /**
     * Tags are the MD5 keys from getAPIKey, so the value returned by post can be passed here to
     * cancel that request.
     */
    public static void cancelRequest(String tag) {
        try {
            getOkHttpClient().cancel(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to a one-hour cache period.
     */
    public static void get(final String url, final Class responseType, final HttpClientCallBack callBack) {
        get(url, responseType, callBack, BaseServiceInterface.CACHE_PERIOD_1H);
    }

    public static void get(final String url, final Class responseType, final HttpClientCallBack callBack, final int cachePeriod) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String apiKey = getAPIKey(url, null);

                    // This lookup passes false, unlike the true that handleFailure uses for
                    // expired fallbacks; any hit skips the network and is delivered on its own
                    // thread.
                    final BaseResponse response = CacheUtil.getResponse(apiKey, responseType, false);
                    if (response != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                callBack.onSuccess(response);
                            }
                        }).start();
                        return;
                    }

                    OkHttpClient client = getOkHttpClient();
                    // Tagging the request with the cache key lets cancelRequest cancel this call.
                    Request.Builder requestBuilder = new Request.Builder().url(url).tag(apiKey);
                    requestBuilder.addHeader("X-AppId", APPLICATION_ID);
                    Request request = requestBuilder.get().build();
                    client.newCall(request).enqueue(new Callback() {

                        @Override
                        public void onFailure(Request request, IOException e) {
                            try {
                                handleFailure(e, apiKey, responseType, callBack);
                            } catch (Exception e2) {

                            }
                        }

                        @Override
                        public void onResponse(Response response) {
                            // Any exception during handling, including the IOException for an
                            // unsuccessful status or a parse failure, is reported as onFailure.
                            try {
                                handleResponse(response, responseType, callBack, apiKey, cachePeriod);
                            } catch (Exception e) {
                                try {
                                    callBack.onFailure(e);
                                } catch (Exception e2) {
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Builds the cache key and request tag from the URL and the parameters.
     */
    private static String getAPIKey(String url, HashMap<String, Object> parameters) {
        // For example, URL "U" with {"a": 1} hashes "Ua1". GET passes null parameters, so its key
        // is the MD5 of the URL alone.
        String keyBuilt = url;
        if (parameters != null) {
            for (String key : parameters.keySet()) {
                keyBuilt = keyBuilt + key + parameters.get(key);
            }
        }
        return HashingUtil.md5(keyBuilt);
    }

    private static OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }

        return client;
    }

    /**
     * Defaults to a one-minute cache period.
     */
    public static String post(final String url, HashMap<String, Object> parameters, final Class responseType, final HttpClientCallBack callBack) throws JSONException {
        return post(url, parameters, responseType, callBack, BaseServiceInterface.CACHE_PERIOD_1M);
    }

    public static String post(final String url, HashMap<String, Object> parameters, final Class responseType, final HttpClientCallBack callBack, final int cachePeriod) throws JSONException {

        // Sorting runs on the caller's thread, so a non-numeric element in a JSONArray parameter
        // throws JSONException out of post itself. parameters must be non-null, because its keySet
        // is read directly.
        final HashMap<String, Object> sorted = sortParameters(parameters);
        final String apiKey = getAPIKey(url, sorted);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final BaseResponse response = CacheUtil.getResponse(apiKey, responseType, false);
                    if (response != null) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    callBack.onSuccess(response);
                                } catch (Exception e) {
                                }
                            }
                        }).start();
                        return;
                    }

                    OkHttpClient client = getOkHttpClient();
                    // The body is built from the sorted copy, so arrays of IDs go out in ascending
                    // order.
                    JSONObject jsonObject = new JSONObject(sorted);
                    RequestBody body = RequestBody.create(JSON, jsonObject.toString());
                    Request.Builder requestBuilder = new Request.Builder().url(url).tag(apiKey);
                    requestBuilder.addHeader("X-AppId", APPLICATION_ID);
                    Request request = requestBuilder.post(body).build();

                    client.newCall(request).enqueue(new Callback() {
                        @Override
                        public void onFailure(Request request, IOException e) {
                            try {
                                handleFailure(e, apiKey, responseType, callBack);
                            } catch (Exception e2) {
                            }
                        }

                        @Override
                        public void onResponse(Response response) {
                            try {
                                handleResponse(response, responseType, callBack, apiKey, cachePeriod);
                            } catch (Exception e) {
                                try {
                                    callBack.onFailure(e);
                                } catch (Exception e2) {
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Returned at once, before the request runs, so the caller can later pass it to
        // cancelRequest.
        return apiKey;
    }

    /**
     * Copies the parameters and replaces every JSONArray value with a new array of its elements as
     * longs in ascending order; for example, [7, 3] becomes [3, 7]. The same IDs given in any
     * order therefore produce the same array value in the key and in the body. Other values are
     * copied unchanged.
     */
    private static HashMap<String, Object> sortParameters(HashMap<String, Object> parameters) throws JSONException {
        HashMap<String, Object> sorted = new HashMap<>();
        List<String> keys = new ArrayList<>(parameters.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            Object object = parameters.get(key);
            if (object instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) object;
                List<Long> arrayList = new ArrayList<Long>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(jsonArray.getLong(i));
                }
                Collections.sort(arrayList);

                object = new JSONArray(arrayList);
            }
            sorted.put(key, object);
        }

        return sorted;
    }
}
