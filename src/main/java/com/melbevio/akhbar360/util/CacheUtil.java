package com.melbevio.akhbar360.util;

import com.melbevio.akhbar360.NewsApp;
import com.melbevio.akhbar360.service.BaseServiceInterface;
import com.melbevio.akhbar360.service.news.response.BaseResponse;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the JSON of each response in the app's cache under its request key, after the time it
 * expires at.
 */
public class CacheUtil {
    private static File getFile(String key) {
        File folder = new File(NewsApp.getNewsApp().getCacheDir(), "responses");
        folder.mkdirs();
        return new File(folder, key);
    }

    /**
     * A period of CACHE_PERIOD_DISABLED (-1) stores nothing.
     */
    public static void putResponse(String key, BaseResponse response, int seconds) {
        if (seconds == BaseServiceInterface.CACHE_PERIOD_DISABLED || response.getJsonString() == null) return;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(getFile(key)))) {
            out.writeLong(System.currentTimeMillis() + seconds * 1000L);
            out.write(response.getJsonString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the stored JSON through the response class. Null when nothing is stored, or when it
     * has expired and expired copies are not wanted.
     */
    public static BaseResponse getResponse(String key, Class responseType, boolean includeExpired) {
        File file = getFile(key);
        if (!file.exists()) return null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long expiresAt = in.readLong();
            if (!includeExpired && expiresAt < System.currentTimeMillis()) return null;
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            BaseResponse response = ((BaseResponse) responseType.newInstance()).parseResponse(json);
            response.setJsonString(json);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
