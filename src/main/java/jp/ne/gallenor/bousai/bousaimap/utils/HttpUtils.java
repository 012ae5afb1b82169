/*
 * Builds the User-Agent used by geometry requests and installs or clears the Android HTTP response
 * cache that fetchGeometries draws on when caching is enabled.
 */
package jp.ne.gallenor.bousai.bousaimap.utils;

import android.net.http.HttpResponseCache;

import java.io.File;

import jp.ne.gallenor.bousai.bousaimap.C;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

public class HttpUtils {

    public static String getUserAgent(String versionName) {
        StringBuilder targetString = new StringBuilder("bousaimap/");
        // Produces "bousaimap/<versionName> " followed by the system http.agent property.
        targetString.append(versionName).append(" ").append(System.getProperty("http.agent"));
        return targetString.toString();
    }

    public static void setEnableApiCache(File path) {

        try {
            File httpCacheDir = new File(path, "api.cache");
            // Installs a process-wide cache in path/api.cache; a failure is only logged, leaving
            // requests uncached.
            HttpResponseCache.install(httpCacheDir, C.Network.HTTP_API_CACHE_SIZE);
        } catch (Exception e) {
            LogUtils.w(e.getMessage());
        }

    }

    public static void clearApiCache() {

        try {
            // Does nothing when no cache is installed.
            HttpResponseCache responseCache = HttpResponseCache.getInstalled();
            if (responseCache != null)
                responseCache.delete();
        } catch (Exception e) {
            LogUtils.w(e.getMessage());
        }

    }

}
