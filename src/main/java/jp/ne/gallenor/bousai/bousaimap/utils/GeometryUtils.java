/*
 * Fetches the map features of one slippy-map tile from an HTTP geometry API or from a saved JSON
 * file, and provides the tile math and preference lookups used around those loads. The
 * getGeometries, getSummaryGeometries and getGeometriesForOffline wrappers take the data types
 * switched on in shared preferences from getDataTypesByPref and pass them to fetchGeometries or
 * loadOfflineGeometries. toTilePoint turns latitude and longitude into tile x/y, and getTileRange
 * uses it to find a block of tiles around a point. Settings such as server URL, API key, timeouts
 * and type maps come from the shared G and C classes.
 */
package jp.ne.gallenor.bousai.bousaimap.utils;

import android.content.SharedPreferences;
import android.graphics.Point;

import androidx.annotation.DrawableRes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaimap.C;
import jp.ne.gallenor.bousai.lib.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GeometryUtils {

    /* 逆双曲線正接関数 */
    public static double atanh(final double value) {
        // At exactly 1 the formula would divide by zero, so positive infinity is returned
        // directly; for example atanh(0.5) = ln(3)/2 ≈ 0.549.
        if ((1.0 - value) == 0.0) {
            return Double.POSITIVE_INFINITY;
        } else {
            return Math.log((1.0 + value) / (1.0 - value)) / 2;
        }
    }

    /**
     * タイルマップからGeometry情報を取得する
     *
     * @param x タイルマップのタイル座標x
     * @param y タイルマップのタイル座標y
     * @param z  拡大縮小レベル
     * @param types 取得するタイプ一覧
     * @param useCache キャッシュを使用するか
     * @return Geometries JSONArray
     */
    public static JSONArray fetchGeometries(final int x, final int y, final int z, final List<String> types, final String lang, final boolean summary, final boolean useCache) {
        // Stays null unless a non-empty body is parsed, so callers get null on any failure or
        // empty body, but an empty array when no usable types are requested.
        JSONArray results = null;
        BufferedInputStream is = null;
        ByteArrayOutputStream bos = null;
        if (types.size() == 0) return new JSONArray();

        try {
            /* APIパラメータ用のタイプ一覧を生成する */
            StringBuilder typesSb = new StringBuilder();
            for (String tp : types) {
                // APIパラメータの形式から除外するDataType
                if (tp.equals(C.DataType.MEMO) || tp.equals(C.DataType.PRESET)) {
                    continue;
                }
                // A comma is written only once something is already appended, so ["a", MEMO, "b"]
                // becomes "a,b".
                if (!typesSb.toString().equals("")) {
                    typesSb.append(",");
                }
                typesSb.append(tp);
            }
            if (typesSb.toString().isEmpty()) return new JSONArray();

            StringBuilder sb = null;
            if (!summary) {
                //Geometry APIへ接続(単独)
                sb = new StringBuilder(CommonUtils.formatString(G.mapServerURL + C.Url.MAPSRV_GET_GEOM_API, G.mapApiKey, typesSb.toString(), z, x, y));
            } else {
                //Geometry APIへ接続(サマリ)
                sb = new StringBuilder(CommonUtils.formatString(G.mapServerURL + C.Url.MAPSRV_GET_GEOM_SUMMARY_API, G.mapApiKey, typesSb.toString(), CommonUtils.array2csv(C.DataType.SUMMARIZE), C.Limit.SUMMARIZE_COUNT, z, x, y));
            }
            //言語指定
            if (lang != null && !lang.isEmpty()) {
                // The language is URL-encoded as UTF-8 and appended as the lang query parameter.
                sb.append("?lang=" + URLEncoder.encode(lang, "UTF-8"));
            }

            URL url = new URL(sb.toString());
            final URLConnection conn = url.openConnection();
            conn.setConnectTimeout(C.Network.HTTP_CONNECTION_TIMEOUT);
            conn.setReadTimeout(C.Network.HTTP_READ_TIMEOUT);
            conn.setRequestProperty("User-Agent", HttpUtils.getUserAgent(G.versionName));

            // With caching on, an installed response cache (see HttpUtils.setEnableApiCache) may
            // answer the request, and max-stale accepts cached responses up to
            // HTTP_API_CACHE_SECONDS past expiry.
            if (useCache) {
                conn.setUseCaches(true);
                conn.addRequestProperty("Cache-Control", "max-stale=" + C.Network.HTTP_API_CACHE_SECONDS);
            } else {
                conn.setUseCaches(false);
            }
            conn.connect();

            is = new BufferedInputStream(conn.getInputStream());
            bos = new ByteArrayOutputStream();

            byte[] buf = new byte[C.Network.HTTP_RECEIVE_BUFFER_SIZE];
            int l = 0;
            // The whole body is collected in memory before parsing; a zero-length read is skipped.
            while ((l = is.read(buf)) != -1) {
                if (l > 0) {
                    bos.write(buf, 0, l);
                }
            }

            //JSONArrayを生成
            if (bos.toByteArray().length > 0) {
                // The bytes are decoded with the platform default charset.
                results = new JSONArray(new String(bos.toByteArray()));
            }

        } catch (Exception e) {
            // A bad URL, timeout, HTTP error from getInputStream or unparsable JSON all end here,
            // and null is returned.
            LogUtils.e(e.getMessage());
        } finally {
            // Each stream is closed in its own try so a failure closing one still closes the
            // other.
            try {
                if (bos != null) bos.close();
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
            try {
                if (is != null) is.close();
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }

        return results;

    }

    /**
     * オフライン地図からGeometry情報を取得する
     *
     * @param path オフライン地図格納パス
     * @param x タイルマップのタイル座標x
     * @param y タイルマップのタイル座標y
     * @param z  拡大縮小レベル
     * @param types 取得するタイプ一覧
     * @return Geometries JSONArray
     */
    public static JSONArray loadOfflineGeometries(final File path, final int x, final int y, final int z, final List<String> types, final String lang) {

        // Returns this empty array when no types are given or no file exists, and null when
        // reading or parsing fails.
        JSONArray results = new JSONArray();

        if (types.size() == 0) return results;


        //格納パス指定
        File offlineFile = new File(path,C.SaveMap.SAVE_DIR_NAME + "/" + z + "/" + x + "/" + y +".json");
        //ファイルが存在するか確認
        if (offlineFile.exists()) {
            BufferedReader br = null;
            StringBuilder geomsb = new StringBuilder();
            try {
                br = new BufferedReader(new FileReader(offlineFile));
                String line = null;
                // Lines are joined without separators, which JSON parsing tolerates.
                while ((line = br.readLine()) != null) {
                    geomsb.append(line);
                }

                //JSONArrayを生成
                if (!geomsb.toString().isEmpty()) {
                    JSONArray geometries = new JSONArray(geomsb.toString());
                    for (int i = 0; i < geometries.length(); i++) {
                        JSONObject tmpobj =  geometries.getJSONObject(i);
                        // Features without properties, without facilityType, or whose type is not
                        // in types are left out.
                        if (tmpobj.has("properties")) {
                            JSONObject proper = tmpobj.getJSONObject("properties");
                            if (proper.has("facilityType")) {
                                if (types.contains(proper.getString("facilityType"))) {
                                    //language switch
                                    if (lang!=null && lang.isEmpty()==false) {
                                        if (proper.has("name_" + lang)) {
                                            proper.put("name",proper.get("name_" + lang));
                                        }
                                        if (proper.has("address_" + lang)) {
                                            proper.put("address",proper.get("address_" + lang));
                                        }
                                        if (proper.has("locationType_" + lang)) {
                                            proper.put("locationType",proper.get("locationType_" + lang));
                                        }
                                        if (proper.has("prTextLong_" + lang)) {
                                            proper.put("prTextLong",proper.get("prTextLong_" + lang));
                                        }
                                    }
                                    results.put(results.length(),tmpobj);
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                LogUtils.e(e.getMessage());
                return null;
            } finally {
                try {
                    if (br != null) br.close();
                } catch (Exception e) {
                    LogUtils.d(e.getMessage());
                }
            }

        }

        return results;

    }


    /**
     * Uses the types switched on in preferences and the detailed, not summary, endpoint.
     */
    public static JSONArray getGeometries(final int x, final int y, final int z, final String lang, final boolean useCache) {
        return fetchGeometries(x, y, z, getDataTypesByPref(true), lang, false, useCache);
    }

    /**
     * Takes an explicit type list and sends no language.
     */
    public static JSONArray getGeometries(final int x, final int y, final int z, final List<String> types, final boolean useCache) {
        return fetchGeometries(x, y, z, types, null, false, useCache);
    }

    /**
     * Summary request for the types switched on in preferences, without a language.
     */
    public static JSONArray getSummaryGeometries(final int x, final int y, final int z, final boolean useCache) {
        return fetchGeometries(x, y, z, getDataTypesByPref(true), null, true, useCache);
    }

    /**
     * Offline counterpart filtered by the types switched on in preferences.
     */
    public static JSONArray getGeometriesForOffline(final File path, final int x, final int y, final int z, final String lang) {
        return loadOfflineGeometries(path, x, y, z, getDataTypesByPref(true), lang);
    }

    /**
     * 経緯度をOpenStreetMapのタイル座標に変換します。
     *
     * @param lat 経緯度.緯度
     * @param lng 経緯度.経度
     * @param z   拡大縮小レベル
     */
    public static Point toTilePoint(double lat, double lng, int z) {

        // メルカトル図法の緯度の上限
        double latLimit = Math.asin(Math.tanh(Math.PI)) * (180 / Math.PI);

        // Equals 2^z·(lng+180)/360; e.g. lng 139.7 at z=15 gives 16384·1.77611 ≈ 29099.8, so
        // column 29099.
        int x = (int) Math.floor(Math.pow(2.0, z - 1) * (lng / 180.0 + 1.0));

        // latLimit is asin(tanh π), about 85.05°, so maxll is π and the row is 2^(z-1)·(1 −
        // atanh(sin lat)/π); latitude 0 gives row 2^(z-1), the middle, and rows run 0 to 2^z−1
        // only within ±latLimit.
        double ln = -atanh(Math.sin(lat * (Math.PI / 180)));
        double maxll = atanh(Math.sin(latLimit * (Math.PI / 180)));
        int y = (int) Math.floor(Math.pow(2.0, z - 1) / Math.PI * (ln + maxll));

        Point p = new Point(x, y);
        return p;
    }

    /**
     * 2地点間の距離を求める。（球面3角法）<br>
     *
     * @param sLat 始点緯度
     * @param sLon 始点経度
     * @param gLat 終点緯度
     * @param gLon 終点経度
     * @return 距離 単位km精度小数点以下
     */
    public static double calcDistance(double sLat, double sLon, double gLat, double gLon) {
        // 緯度をラジアン
        Double sLatRadian = Math.toRadians(sLat);
        // Spherical law of cosines: sigma = acos(sin φ1 sin φ2 + cos φ1 cos φ2 cos Δλ), scaled by
        // the equatorial radius; two equator points 1° of longitude apart give sigma ≈ 0.017453
        // rad, about 111.32 km.
        Double gLatRadian = Math.toRadians(gLat);

        Double gLonRadian = Math.toRadians(gLon);
        Double sLonRadian = Math.toRadians(sLon);

        // Rounding can push the cosine of (nearly) identical points just above 1, where acos
        // gives NaN; it is kept at 1, giving 0 km.
        Double sigma = Math.acos(Math.min(1.0, (Math.sin(sLatRadian) * Math.sin(gLatRadian)) +
                (Math.cos(sLatRadian) * Math.cos(gLatRadian)) *
                        Math.cos(gLonRadian - sLonRadian)));

        // 赤道半径(km)
        return sigma * 6378.137;
    }

    /**
     * 地点座標と距離から周辺のタイル範囲を求める
     */
    public static Point[] getTileRange(double lat, double lng, int zoom, int distance) {
        //調整用基準
        double base = zoom - 15;
        // adjust is how many zoom-15 tiles span one tile at this zoom, or the reverse; distance is
        // rescaled from zoom-15 tiles, e.g. zoom 17 with distance 2 gives 8, zoom 13 with distance
        // 3 gives floor(0.75) = 0.
        double adjust = Math.pow(2, Math.abs(base));
        double adjustedDistance = 0;
        if (base < 0) {
            adjustedDistance = distance / adjust;
            adjustedDistance = Math.floor(adjustedDistance);
        } else {
            adjustedDistance = (int) adjust * distance;
        }

        // Only a negative distance gives a negative count, and then null is returned.
        if ((int)adjustedDistance < 0) {
            return null;
        }
        Point centerTile = GeometryUtils.toTilePoint(lat, lng, zoom);

        boolean expandB = false;
        boolean expandT = false;
        boolean expandL = false;
        boolean expandR = false;

        // When the radius shrinks to zero tiles, the point's zoom-15 tile position inside its
        // coarser tile decides whether neighbours are reached; e.g. zoom 13, distance 3, remainder
        // (1, 2) sets T, B and L but not R, because 4 − 1 = 3 is not below 3.
        if (zoom < 15 && (int)adjustedDistance == 0 ) {
            //ズーム15のタイル座標との余りを求める
            Point baseTile = GeometryUtils.toTilePoint(lat, lng, 15);
            Point remainder = new Point(0,0);
            remainder.x = baseTile.x % (int) adjust;
            remainder.y = baseTile.y % (int) adjust;

            //結果を見て周辺に１マス追加判定
            if (remainder.y < distance) {
                expandT = true;
            }
            if (adjust - remainder.y < distance) {
                expandB = true;
            }

            if (remainder.x < distance) {
                expandL = true;
            }
            if (adjust - remainder.x < distance) {
                expandR = true;
            }
        }

        // Returns the top-left and bottom-right tile corners; single-tile expansion applies only
        // when the rescaled radius is zero.
        Point p1 = new Point(centerTile.x - (int)adjustedDistance - ((int)adjustedDistance == 0 && expandL ? 1 : 0), centerTile.y - (int)adjustedDistance - ((int)adjustedDistance == 0 && expandT ? 1 : 0));
        Point p2 = new Point(centerTile.x + (int)adjustedDistance + ((int)adjustedDistance == 0 && expandR ? 1 : 0), centerTile.y + (int)adjustedDistance + ((int)adjustedDistance == 0 && expandB ? 1 : 0));

        Point[] tilerange = new Point[2];
        tilerange[0] = p1;
        tilerange[1] = p2;

        LogUtils.d("(in)z:" + zoom + " (in)km:" + distance + " (mid)tile:" + centerTile.toString() + " (mid)base:" + adjust + " (mid)expandT:" + expandT + " (mid)expandB:" + expandB + " (mid)expandL:" + expandL + " (mid)expandR:" + expandR + " (out)pointLT:" + tilerange[0].toString() + " (out)pointRB:" + tilerange[1].toString());

        return tilerange;
    }

    /**
     * ORs the bit of every hazard preference set to true, missing keys counting as false; entries
     * 0x1 and 0x4 both on give 0x5.
     */
    public static int getHazardFlags() {
        int flags = 0x00000000;
        SharedPreferences prefs = G.appPrefs.prefs;

        Map<String, Integer> map = C.DataType.PREFMARKER_HAZARDFLAG_MAP;
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            String prefsCode = entry.getKey();
            Boolean bStatus = prefs.getBoolean(prefsCode, false);
            if (bStatus) {
                flags = flags | entry.getValue();
            }
        }
        return flags;
    }


    /**
     * The LinkedHashSets keep the map's iteration order and merge preference keys that map to the
     * same type; such a type lands in both lists if one key is on and another off.
     */
    public static List<String> getDataTypesByPref(boolean isOn) {
        Set<String> onDataTypes = new LinkedHashSet<>();
        Set<String> offDataTypes = new LinkedHashSet<>();
        SharedPreferences prefs = G.appPrefs.prefs;

        Map<String, String> map = C.DataType.PREFMARKER_DATATYPE_MAP;

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String prefsCode = entry.getKey();
            Boolean bStatus = prefs.getBoolean(prefsCode, false);
            if (bStatus) {
                onDataTypes.add(entry.getValue());
            } else {
                offDataTypes.add(entry.getValue());
            }
        }

        if (isOn) {
            //Set→ArrayListに変換
            List<String> result = new ArrayList<String>(onDataTypes);
            return result;
        } else {
            List<String> result = new ArrayList<String>(offDataTypes);
            return result;
        }
    }

    /**
     * タイル座標のオーバレイ種別を特定のマーカーアイコンに変換します。
     */
    @DrawableRes
    public static int getIconByDatatype(final String datatype) {
        // A null or unmapped type falls back to the default marker icon; only null logs a warning.
        if (datatype != null) {
            if (C.DataType.DATATYPE_ICON_MAP.containsKey(datatype)) {
                return C.DataType.DATATYPE_ICON_MAP.get(datatype);
            }
        } else {
            LogUtils.w("parameter is NULL");
        }

        return R.drawable.ic_goo_53;
    }



    /**
     * 3.6e6 is the number of milliseconds of arc in a degree (3600 s × 1000), so 503640000 gives
     * 139.9°. These converters are instance methods, unlike the static rest.
     */
    public double msec2deg(final long msec) {
        double degree = msec / 3.6e6;
        return degree;
    }

    public double msec2deg(final String msec) {
        // A non-numeric or decimal string throws NumberFormatException.
        long lMsec = Long.valueOf(msec);
        return this.msec2deg(lMsec);
    }

    public int deg2msec(final double degree) {
        double dMSec = degree * 3.6e6;
        // intValue truncates toward zero, e.g. 35.6812345° → 128452444.2 → 128452444, and
        // saturates beyond about ±596.5°.
        int iMSec = Double.valueOf(dMSec).intValue();
        return iMSec;
    }

    public int deg2msec(final String degree) {
        // A string that is not a number throws NumberFormatException.
        double dDeg = Double.valueOf(degree).doubleValue();
        int iMSec = this.deg2msec(dDeg);
        return iMSec;
    }
}
