package com.melbevio.akhbar360.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YoutubeUtil {
    /**
     * The id follows watch?v=, youtu.be/, embed/, v/ or shorts/ and is 11 characters long.
     */
    private static final Pattern ID_PATTERN = Pattern.compile(
            "(?:youtube\\.com/(?:watch\\?(?:.*&)?v=|embed/|v/|shorts/)|youtu\\.be/)([A-Za-z0-9_-]{11})");

    /**
     * Returns null when the URL is not a YouTube URL or carries no video id.
     */
    public static String getYoutubeId(String url) {
        if (url == null) return null;
        Matcher matcher = ID_PATTERN.matcher(url);
        return matcher.find() ? matcher.group(1) : null;
    }

    public static boolean isYoutubeUrl(String url) {
        return url != null && (url.contains("youtube.com") || url.contains("youtu.be"));
    }
}
