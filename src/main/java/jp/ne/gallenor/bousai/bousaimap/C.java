/*
 * Holds the map screen's shared constants and lookup tables: marker type codes with their icons,
 * the display-preference keys that switch each marker group on or off, sentinel defaults, geocode
 * status messages, limits, and network, tile and URL settings. Nested enums list volcanoes,
 * prefectures and their regions. Each constant carries a string resource id that is resolved
 * through a Context only when a list method builds entity objects. Both region enums use their
 * ordinal as their code and index themselves in a static map that is filled after all constants
 * exist. The maps built with double-brace initialisation are anonymous HashMap subclasses, which
 * is why the serial warning is suppressed on the class.
 */
package jp.ne.gallenor.bousai.bousaimap;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.R;
import jp.ne.gallenor.bousai.bousaiapp.models.PrefectureEntity;
import jp.ne.gallenor.bousai.bousaiapp.models.RegionEntity;
import jp.ne.gallenor.bousai.bousaiapp.models.VolcanoEntity;
import jp.ne.gallenor.bousai.bousaiapp.models.VolcanoRegionEntity;

/**
 * マップ画面の定数を定義。
 */
@SuppressWarnings("serial")
public final class C {

    /**
     * 地図上のマーカーの種別。
     */
    public static final class DataType {
        /**
         * Two-digit string codes with MEMO and PRESET set apart as 91 and 92; the maps below look
         * them up by string equality, so "1" would not match "01".
         */
        public static final String HINANSHISETSU = "01", YAKUSHO = "02", KEISATSU = "03", SHOUBOU = "04", IRYOUKIKAN = "05", FUKUSHI = "06", TEL_GENERAL = "07",
                TEL_SPECIAL = "08", MEMO = "91", PRESET = "92";
        /**
         * Every type in declaration order; this is the only array here that includes MEMO and
         * PRESET along with the eight facility types.
         */
        public static final String[] ALL = { HINANSHISETSU, YAKUSHO, KEISATSU, SHOUBOU, IRYOUKIKAN, FUKUSHI, TEL_GENERAL, TEL_SPECIAL, MEMO, PRESET };
        /**
         * ALL without MEMO and PRESET, that is, the eight codes 01 to 08.
         */
        public static final String[] DB_REGIST_DATATYPES = { HINANSHISETSU, YAKUSHO, KEISATSU, SHOUBOU, IRYOUKIKAN, FUKUSHI, TEL_GENERAL, TEL_SPECIAL };
        /**
         * A subset of DB_REGIST_DATATYPES holding just the two TEL codes.
         */
        public static final String[] SUMMARIZE = { TEL_GENERAL, TEL_SPECIAL };
        /**
         * Gives exactly one drawable to each of the ten codes in ALL. The wrapper makes put or
         * remove throw UnsupportedOperationException. A code outside ALL gets null from get, which
         * throws if it is unboxed to int.
         */
        public static final Map<String, Integer> DATATYPE_ICON_MAP = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            {
                put(C.DataType.HINANSHISETSU, R.drawable.ic_goo_77);
                put(C.DataType.YAKUSHO, R.drawable.ic_goo_17);
                put(C.DataType.KEISATSU, R.drawable.ic_goo_13);
                put(C.DataType.SHOUBOU, R.drawable.ic_goo_14);
                put(C.DataType.IRYOUKIKAN, R.drawable.ic_goo_12);
                put(C.DataType.FUKUSHI, R.drawable.ic_goo_16);
                put(C.DataType.TEL_GENERAL, R.drawable.ic_goo_78);
                put(C.DataType.TEL_SPECIAL, R.drawable.ic_goo_79);
                put(C.DataType.MEMO, R.drawable.ic_goo_06);
                put(C.DataType.PRESET, R.drawable.ic_goo_46);
            }
        });
        /**
         * Maps each key of PrefKey.DISP_MARKER_KEYS to its marker type. All six shelter keys map
         * to HINANSHISETSU, so the map is many-to-one and a shelter type can't be traced back to a
         * single key.
         */
        public static final Map<String, String> PREFMARKER_DATATYPE_MAP = Collections.unmodifiableMap(new HashMap<String, String>() {
            {
                // PrefKey is declared later in C, but its fields are compile-time constant
                // strings, so these references are inlined and already hold their values when this
                // initialiser runs.
                put(C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_EARTHQUAKE, C.DataType.HINANSHISETSU);
                put(C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_TSUNAMI, C.DataType.HINANSHISETSU);
                put(C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_WINDFLOOD, C.DataType.HINANSHISETSU);
                put(C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_VOLCANIC, C.DataType.HINANSHISETSU);
                put(C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_OTHER, C.DataType.HINANSHISETSU);
                put(C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_NOSPEC, C.DataType.HINANSHISETSU);
                put(C.PrefKey.IS_DISP_MARKER_YAKUSHO, C.DataType.YAKUSHO);
                put(C.PrefKey.IS_DISP_MARKER_KEISATSU, C.DataType.KEISATSU);
                put(C.PrefKey.IS_DISP_MARKER_SHOUBOU, C.DataType.SHOUBOU);
                put(C.PrefKey.IS_DISP_MARKER_IRYOUKIKAN, C.DataType.IRYOUKIKAN);
                put(C.PrefKey.IS_DISP_MARKER_FUKUSHI, C.DataType.FUKUSHI);
                put(C.PrefKey.IS_DISP_MARKER_TEL_GENERAL, C.DataType.TEL_GENERAL);
                put(C.PrefKey.IS_DISP_MARKER_TEL_SPECIAL, C.DataType.TEL_SPECIAL);
                put(C.PrefKey.IS_DISP_MARKER_MEMO, C.DataType.MEMO);
                put(C.PrefKey.IS_DISP_MARKER_PRESET, C.DataType.PRESET);
            }
        });
        // 避難施設の災害種別ごとのビットフラグ
        public static final Map<String, Integer> PREFMARKER_HAZARDFLAG_MAP = Collections.unmodifiableMap(new HashMap<String, Integer>() {
            {
                // Each value is a distinct power of two, so selected hazards combine with bitwise
                // OR. Earthquake plus tsunami gives 1|2 = 3, and all six give 63. A flag is tested
                // with (mask & flag) != 0. Only the six shelter keys are present, so get with any
                // other key returns null.
                put(C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_EARTHQUAKE, 1);
                put(C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_TSUNAMI, 2);
                put(C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_WINDFLOOD, 4);
                put(C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_VOLCANIC, 8);
                put(C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_OTHER, 16);
                put(C.PrefKey.IS_DISP_MARKER_HINANSHISETSU_NOSPEC, 32);
            }
        });
    }
    
    /**
     * デフォルト値。
     */
    public static final class Defaults {
        /**
         * -99999 lies outside the ±90 latitude and ±180 longitude ranges, so it can't equal a real
         * coordinate. Compare against these constants exactly, not against zero, because 0 is a
         * valid value.
         */
        public static final long LONG_ON_PREF = -99999;
        public static final double DOUBLE_ON_PREF = -99999;
        /**
         * Same sentinel for altitude, far below any point on the Earth's surface, so it can't be
         * mistaken for a measured height.
         */
        public static final double GEOMETRY_ALTITUDE = -99999;
    }

    /**
     * マーカーの方位。
     */
    public static final class MarkerDirection {
        /**
         * UNKNOWN is -1. The sixteen points run clockwise from N = 1 to NNW = 16 in 22.5-degree
         * steps. 0 is unused, so a zero-initialised int matches no direction.
         */
        public static final int UNKNOWN = -1;
        public static final int N = 1, NNE = 2, NE = 3, ENE = 4, E = 5, ESE = 6, SE = 7, SSE = 8;
        public static final int S = 9, SSW = 10, SW = 11, WSW = 12, W = 13, WNW = 14, NW = 15, NNW = 16;
    }

    /**
     * Geocode構造体のステータスに対応する値。
     */
    public static final class Geocode {
        /**
         * The statuses are 0 to 3 plus 9; no other status value has an entry in STATUS_MSG_MAP.
         */
        public static final int STATUS_OK = 0;
        public static final int STATUS_NO_JAPAN = 1;
        public static final int STATUS_ZERO_RESULT = 2;
        public static final int STATUS_OVER_QUERY_LIMIT = 3;
        public static final int STATUS_OTHER_ERROR = 9;
        /**
         * SparseIntArray.get returns 0 for a missing key, so a status outside the five listed
         * yields resource id 0 rather than an error message.
         */
        public static final SparseIntArray STATUS_MSG_MAP = new SparseIntArray() {
            {
                // STATUS_OK has its own message too, so a lookup works for success as well as for
                // every listed failure.
                put(C.Geocode.STATUS_OK, R.string.geocode_msg_status_ok);
                put(C.Geocode.STATUS_NO_JAPAN, R.string.map_0053);
                put(C.Geocode.STATUS_ZERO_RESULT, R.string.map_0054);
                put(C.Geocode.STATUS_OVER_QUERY_LIMIT, R.string.map_0055);
                put(C.Geocode.STATUS_OTHER_ERROR, R.string.map_0056);
            }
        };
    }

    /**
     * マップ画面の状態保存（SharedPreferences）用のキー。
     */
    public static final class PrefKey {
        /**
         * The centre is split across two keys, one for each axis.
         */
        public static final String CENTER_LATITUDE = "pref_center_latitude", CENTER_LONGITUDE = "pref_center_longitude";
        /**
         * Six shelter keys, one for each hazard flag in DataType.PREFMARKER_HAZARDFLAG_MAP. A new
         * hazard needs a new key here, an entry in DISP_MARKER_KEYS and entries in both DataType
         * maps.
         */
        public static final String IS_DISP_MARKER_HINANSHISETSU_EARTHQUAKE = "pref_is_disp_marker_hinanshisetsu_earthquake";
        public static final String IS_DISP_MARKER_HINANSHISETSU_TSUNAMI = "pref_is_disp_marker_hinanshisetsu_tsunami";
        public static final String IS_DISP_MARKER_HINANSHISETSU_WINDFLOOD = "pref_is_disp_marker_hinanshisetsu_windflood";
        public static final String IS_DISP_MARKER_HINANSHISETSU_VOLCANIC = "pref_is_disp_marker_hinanshisetsu_volcanic";
        public static final String IS_DISP_MARKER_HINANSHISETSU_OTHER = "pref_is_disp_marker_hinanshisetsu_other";
        public static final String IS_DISP_MARKER_HINANSHISETSU_NOSPEC = "pref_is_disp_marker_hinanshisetsu_nospec";
        public static final String IS_DISP_MARKER_YAKUSHO = "pref_is_disp_marker_yakusho";
        public static final String IS_DISP_MARKER_KEISATSU = "pref_is_disp_marker_keisatsu";
        public static final String IS_DISP_MARKER_SHOUBOU = "pref_is_disp_marker_shoubou";
        public static final String IS_DISP_MARKER_IRYOUKIKAN = "pref_is_disp_marker_iryoukikan";
        public static final String IS_DISP_MARKER_FUKUSHI = "pref_is_disp_marker_fukushi";
        public static final String IS_DISP_MARKER_TEL_GENERAL = "pref_is_disp_marker_tel_general";
        public static final String IS_DISP_MARKER_TEL_SPECIAL = "pref_is_disp_marker_tel_special";
        public static final String IS_DISP_MARKER_MEMO = "pref_is_disp_marker_memo";
        public static final String IS_DISP_MARKER_PRESET = "pref_is_disp_marker_preset";
        public static final String IS_MAP_START_FIRST_TIME = "pref_is_map_start_first_time";
        public static final String MEMO_PICT_TEMPORARY = "pref_memo_pict_temporary";
        public static final String IS_DRILL = "pref_is_drill";
        public static final String DRILL_DESTINATION_GEOJSON = "pref_drill_destination_geojson";
        public static final String IS_DRILLPLAYBACK_DETAIL = "pref_is_drillplayback_detail";
        /**
         * Holds the fifteen display keys in the same order as the put calls in
         * DataType.PREFMARKER_DATATYPE_MAP. This array and the two DataType maps must change
         * together, since a key missing from that map has no data type.
         */
        public static final String[] DISP_MARKER_KEYS = { IS_DISP_MARKER_HINANSHISETSU_EARTHQUAKE, IS_DISP_MARKER_HINANSHISETSU_TSUNAMI,
                IS_DISP_MARKER_HINANSHISETSU_WINDFLOOD, IS_DISP_MARKER_HINANSHISETSU_VOLCANIC, IS_DISP_MARKER_HINANSHISETSU_OTHER, IS_DISP_MARKER_HINANSHISETSU_NOSPEC,
                IS_DISP_MARKER_YAKUSHO, IS_DISP_MARKER_KEISATSU, IS_DISP_MARKER_SHOUBOU, IS_DISP_MARKER_IRYOUKIKAN, IS_DISP_MARKER_FUKUSHI, IS_DISP_MARKER_TEL_GENERAL,
                IS_DISP_MARKER_TEL_SPECIAL, IS_DISP_MARKER_MEMO, IS_DISP_MARKER_PRESET };
    }

    /**
     * 周辺検索の設定項目。
     */
    public static final class NearSearch {
        /**
         * A 5 km radius paired with zoom level 12.
         */
        public static final int SEARCH_RANGE_KM = 5, SEARCH_ZOOM_LV = 12;
    }

    public static final class Timer {
        /**
         * START_INTERVAL (3000) is three times INTERVAL (1000) and uses the same unit.
         */
        public static final int INTERVAL = 1000, START_INTERVAL = 3000;
    }

    /**
     * 取得上限数などの設定項目。
     */
    public static final class Limit {
        /**
         * Memo and preset counts are both capped at 20, and search results at 100.
         */
        public static final int MAX_NUMBER_OF_MEMO = 20, MAX_NUMBER_OF_PRESET = 20, MAX_NUMBER_OF_SEARCH_GEOMETRY = 100;
        public static final int MAX_IMAGE_SIZE_OF_MEMO = 1280;
        public static final int MAX_NUMBER_OF_ALTITUDE = 40, MAX_NUMBER_OF_DRILL = 8;
        public static final int SUMMARIZE_COUNT = 5, SUMMARIZE_ZOOM_LV = 17;
    }
    
    /**
     * ネットワーク関連の設定項目。
     */
    public static final class Network {
        /**
         * Connect limit 10000 and read limit 30000 use the same unit, so the read limit is three
         * times the connect limit.
         */
        public static final int HTTP_CONNECTION_TIMEOUT = 10000, HTTP_READ_TIMEOUT = 30000;
        /**
         * 1024 * 10 = 10240.
         */
        public static final int HTTP_RECEIVE_BUFFER_SIZE = 1024 * 10;
        /**
         * 1024 * 1024 * 10 is evaluated in int as 10,485,760, well under Integer.MAX_VALUE, and
         * then widened to long. Any larger size needs a long literal in the product to avoid int
         * overflow. 300 seconds is five minutes.
         */
        public static final long HTTP_API_CACHE_SIZE = 1024 * 1024 * 10, HTTP_API_CACHE_SECONDS = 300;
    }

    /**
     * 地図保存関連の設定項目。
     */
    public static final class SaveMap {
        public static final String SAVE_DIR_NAME = "savemap";
        /**
         * 3 km, smaller than NearSearch.SEARCH_RANGE_KM (5).
         */
        public static final int SAVE_RANGE_KM = 3;
    	/**
    	 * Unmodifiable list of the two zooms 12 and 16, in that order; 12 equals
    	 * NearSearch.SEARCH_ZOOM_LV.
    	 */
    	public static final List<Integer> TARGET_ZOOMS = Collections.unmodifiableList(new ArrayList<Integer>() { { add(12); add(16); } });
    }
    
    /**
     * URL関連の設定項目。
     */
    public static final class Url {
        /**
         * A file URL under android_asset, which Android resolves to the app's bundled assets
         * rather than to device storage.
         */
        public static final String LOCAL_GOOGLEMAP = "file:///android_asset/html/html-map.html";
        /**
         * Takes two %s and then three %d, in that order. String.format throws
         * IllegalFormatConversionException if a %d receives a String, and
         * MissingFormatArgumentException if fewer than five arguments are passed.
         */
        public static final String MAPSRV_GET_GEOM_API = "bousai/api/%s/feature/%s/%d/%d/%d";
        /**
         * Three %s and then four %d, seven arguments in all; the literal segment summary comes
         * right after the first %s.
         */
        public static final String MAPSRV_GET_GEOM_SUMMARY_API = "bousai/api/%s/feature/summary/%s/%s/%d/%d/%d/%d";
        /**
         * Three %d placeholders, filled as zoom, x and y in the z/x/y tile path. Integer and Long
         * values are accepted, but a double throws IllegalFormatConversionException.
         */
        public static final String GSI_STANDARD_MAP = "http://cyberjapandata.gsi.go.jp/xyz/std/%d/%d/%d.png";
    }
    
    /**
     * Each constant ties a numeric code to a region and a name resource. Codes are not unique
     * across regions: 305 is both KantoVolcano305 and KoshinetsuVolcano305, and 314 appears in
     * Kanto, Koshinetsu and TokaiHokuriku. The code alone therefore does not identify a constant.
     */
    public enum Volcano {
    	/* 北海道 */
    	HokkaidoVolcano101(101, VolcanoRegion.Hokkaido, R.string.volcano_0001), HokkaidoVolcano102(102, VolcanoRegion.Hokkaido, R.string.volcano_0002),
    	HokkaidoVolcano103(103, VolcanoRegion.Hokkaido, R.string.volcano_0003), HokkaidoVolcano104(104, VolcanoRegion.Hokkaido, R.string.volcano_0004),
    	HokkaidoVolcano105(105, VolcanoRegion.Hokkaido, R.string.volcano_0005), HokkaidoVolcano106(106, VolcanoRegion.Hokkaido, R.string.volcano_0006),
    	HokkaidoVolcano107(107, VolcanoRegion.Hokkaido, R.string.volcano_0007), HokkaidoVolcano108(108, VolcanoRegion.Hokkaido, R.string.volcano_0008),
    	HokkaidoVolcano109(109, VolcanoRegion.Hokkaido, R.string.volcano_0009), HokkaidoVolcano110(110, VolcanoRegion.Hokkaido, R.string.volcano_0010),
    	HokkaidoVolcano111(111, VolcanoRegion.Hokkaido, R.string.volcano_0011), HokkaidoVolcano112(112, VolcanoRegion.Hokkaido, R.string.volcano_0012),
    	HokkaidoVolcano113(113, VolcanoRegion.Hokkaido, R.string.volcano_0013), HokkaidoVolcano114(114, VolcanoRegion.Hokkaido, R.string.volcano_0014),
    	HokkaidoVolcano115(115, VolcanoRegion.Hokkaido, R.string.volcano_0015), HokkaidoVolcano116(116, VolcanoRegion.Hokkaido, R.string.volcano_0016),
    	HokkaidoVolcano117(117, VolcanoRegion.Hokkaido, R.string.volcano_0017), HokkaidoVolcano118(118, VolcanoRegion.Hokkaido, R.string.volcano_0018),
    	HokkaidoVolcano119(119, VolcanoRegion.Hokkaido, R.string.volcano_0019), HokkaidoVolcano120(120, VolcanoRegion.Hokkaido, R.string.volcano_0020),
    	/**
    	 * Hokkaido codes jump from 120 to 151 while the name resources stay consecutive (0020,
    	 * then 0021), so resource numbers don't track codes.
    	 */
    	HokkaidoVolcano151(151, VolcanoRegion.Hokkaido, R.string.volcano_0021), HokkaidoVolcano152(152, VolcanoRegion.Hokkaido, R.string.volcano_0022),
    	HokkaidoVolcano153(153, VolcanoRegion.Hokkaido, R.string.volcano_0023), HokkaidoVolcano154(154, VolcanoRegion.Hokkaido, R.string.volcano_0024),
    	HokkaidoVolcano155(155, VolcanoRegion.Hokkaido, R.string.volcano_0025), HokkaidoVolcano156(156, VolcanoRegion.Hokkaido, R.string.volcano_0026),
    	HokkaidoVolcano157(157, VolcanoRegion.Hokkaido, R.string.volcano_0027), HokkaidoVolcano158(158, VolcanoRegion.Hokkaido, R.string.volcano_0028),
    	HokkaidoVolcano159(159, VolcanoRegion.Hokkaido, R.string.volcano_0029), HokkaidoVolcano160(160, VolcanoRegion.Hokkaido, R.string.volcano_0030),
    	HokkaidoVolcano161(161, VolcanoRegion.Hokkaido, R.string.volcano_0031),

    	/* 東北 */
    	TohokuVolcano201(201, VolcanoRegion.Tohoku, R.string.volcano_0032), TohokuVolcano202(202, VolcanoRegion.Tohoku, R.string.volcano_0033),
    	TohokuVolcano203(203, VolcanoRegion.Tohoku, R.string.volcano_0034), TohokuVolcano204(204, VolcanoRegion.Tohoku, R.string.volcano_0035),
    	TohokuVolcano205(205, VolcanoRegion.Tohoku, R.string.volcano_0036), TohokuVolcano206(206, VolcanoRegion.Tohoku, R.string.volcano_0037),
    	TohokuVolcano207(207, VolcanoRegion.Tohoku, R.string.volcano_0038), TohokuVolcano208(208, VolcanoRegion.Tohoku, R.string.volcano_0039),
    	TohokuVolcano209(209, VolcanoRegion.Tohoku, R.string.volcano_0040), TohokuVolcano210(210, VolcanoRegion.Tohoku, R.string.volcano_0041),
    	TohokuVolcano211(211, VolcanoRegion.Tohoku, R.string.volcano_0042), TohokuVolcano212(212, VolcanoRegion.Tohoku, R.string.volcano_0043),
    	TohokuVolcano213(213, VolcanoRegion.Tohoku, R.string.volcano_0044), TohokuVolcano214(214, VolcanoRegion.Tohoku, R.string.volcano_0045),
    	TohokuVolcano215(215, VolcanoRegion.Tohoku, R.string.volcano_0046), TohokuVolcano216(216, VolcanoRegion.Tohoku, R.string.volcano_0047),
    	TohokuVolcano217(217, VolcanoRegion.Tohoku, R.string.volcano_0048), TohokuVolcano218(218, VolcanoRegion.Tohoku, R.string.volcano_0049),

    	/* 関東 */
    	KantoVolcano301(301, VolcanoRegion.Kanto, R.string.volcano_0050), KantoVolcano302(302, VolcanoRegion.Kanto, R.string.volcano_0051),
    	KantoVolcano303(303, VolcanoRegion.Kanto, R.string.volcano_0052), KantoVolcano304(304, VolcanoRegion.Kanto, R.string.volcano_0053),
    	KantoVolcano305(305, VolcanoRegion.Kanto, R.string.volcano_0054), KantoVolcano306(306, VolcanoRegion.Kanto, R.string.volcano_0055),
    	KantoVolcano314(314, VolcanoRegion.Kanto, R.string.volcano_0056), KantoVolcano315(315, VolcanoRegion.Kanto, R.string.volcano_0057),
    	/**
    	 * KantoVolcano333 is declared before 317, and getVolcanoes returns constants in
    	 * declaration order, so 333 is listed ahead of 317. Moving a constant changes the list
    	 * order users see.
    	 */
    	KantoVolcano333(333, VolcanoRegion.Kanto, R.string.volcano_0058), KantoVolcano317(317, VolcanoRegion.Kanto, R.string.volcano_0059),
    	KantoVolcano318(318, VolcanoRegion.Kanto, R.string.volcano_0060), KantoVolcano319(319, VolcanoRegion.Kanto, R.string.volcano_0061),
    	KantoVolcano320(320, VolcanoRegion.Kanto, R.string.volcano_0062), KantoVolcano321(321, VolcanoRegion.Kanto, R.string.volcano_0063),
    	KantoVolcano322(322, VolcanoRegion.Kanto, R.string.volcano_0064), KantoVolcano323(323, VolcanoRegion.Kanto, R.string.volcano_0065),
    	KantoVolcano324(324, VolcanoRegion.Kanto, R.string.volcano_0066), KantoVolcano325(325, VolcanoRegion.Kanto, R.string.volcano_0067),
    	KantoVolcano326(326, VolcanoRegion.Kanto, R.string.volcano_0068), KantoVolcano327(327, VolcanoRegion.Kanto, R.string.volcano_0069),
    	KantoVolcano328(328, VolcanoRegion.Kanto, R.string.volcano_0070), KantoVolcano329(329, VolcanoRegion.Kanto, R.string.volcano_0071),
    	KantoVolcano330(330, VolcanoRegion.Kanto, R.string.volcano_0072), KantoVolcano331(331, VolcanoRegion.Kanto, R.string.volcano_0073),
    	KantoVolcano336(336, VolcanoRegion.Kanto, R.string.volcano_0074), KantoVolcano337(337, VolcanoRegion.Kanto, R.string.volcano_0075),
    	KantoVolcano338(338, VolcanoRegion.Kanto, R.string.volcano_0076), KantoVolcano339(339, VolcanoRegion.Kanto, R.string.volcano_0077),
    	KantoVolcano340(340, VolcanoRegion.Kanto, R.string.volcano_0078), KantoVolcano341(341, VolcanoRegion.Kanto, R.string.volcano_0079),

    	/* 甲信越 */
    	KoshinetsuVolcano305(305, VolcanoRegion.Koshinetsu, R.string.volcano_0080), KoshinetsuVolcano306(306, VolcanoRegion.Koshinetsu, R.string.volcano_0081),
    	KoshinetsuVolcano307(307, VolcanoRegion.Koshinetsu, R.string.volcano_0082), KoshinetsuVolcano308(308, VolcanoRegion.Koshinetsu, R.string.volcano_0083),
    	KoshinetsuVolcano309(309, VolcanoRegion.Koshinetsu, R.string.volcano_0084), KoshinetsuVolcano310(310, VolcanoRegion.Koshinetsu, R.string.volcano_0085),
    	KoshinetsuVolcano311(311, VolcanoRegion.Koshinetsu, R.string.volcano_0086), KoshinetsuVolcano312(312, VolcanoRegion.Koshinetsu, R.string.volcano_0087),
    	KoshinetsuVolcano314(314, VolcanoRegion.Koshinetsu, R.string.volcano_0088), KoshinetsuVolcano334(334, VolcanoRegion.Koshinetsu, R.string.volcano_0089),
    	KoshinetsuVolcano335(335, VolcanoRegion.Koshinetsu, R.string.volcano_0090),

    	/* 東海・北陸 */
    	TokaiVolcano309(309, VolcanoRegion.TokaiHokuriku, R.string.volcano_0091), TokaiVolcano310(310, VolcanoRegion.TokaiHokuriku, R.string.volcano_0092),
    	TokaiVolcano311(311, VolcanoRegion.TokaiHokuriku, R.string.volcano_0093), TokaiVolcano312(312, VolcanoRegion.TokaiHokuriku, R.string.volcano_0094),
    	TokaiVolcano313(313, VolcanoRegion.TokaiHokuriku, R.string.volcano_0095), TokaiVolcano314(314, VolcanoRegion.TokaiHokuriku, R.string.volcano_0096),
    	TokaiVolcano315(315, VolcanoRegion.TokaiHokuriku, R.string.volcano_0097), TokaiVolcano316(316, VolcanoRegion.TokaiHokuriku, R.string.volcano_0098),
    	TokaiVolcano335(335, VolcanoRegion.TokaiHokuriku, R.string.volcano_0099),

    	/* 関西・中国・四国 */
    	KansaiVolcano401(401, VolcanoRegion.KansaiChugokuShikoku, R.string.volcano_0100), KansaiVolcano512(512, VolcanoRegion.KansaiChugokuShikoku, R.string.volcano_0101),

    	/* 九州・沖縄 */
    	KyushuVolcano502(502, VolcanoRegion.KyushuOkinawa, R.string.volcano_0102), KyushuVolcano503(503, VolcanoRegion.KyushuOkinawa, R.string.volcano_0103),
    	KyushuVolcano504(504, VolcanoRegion.KyushuOkinawa, R.string.volcano_0104), KyushuVolcano505(505, VolcanoRegion.KyushuOkinawa, R.string.volcano_0105),
    	KyushuVolcano506(506, VolcanoRegion.KyushuOkinawa, R.string.volcano_0106), KyushuVolcano507(507, VolcanoRegion.KyushuOkinawa, R.string.volcano_0107),
    	KyushuVolcano508(508, VolcanoRegion.KyushuOkinawa, R.string.volcano_0108), KyushuVolcano509(509, VolcanoRegion.KyushuOkinawa, R.string.volcano_0109),
    	KyushuVolcano510(510, VolcanoRegion.KyushuOkinawa, R.string.volcano_0110), KyushuVolcano511(511, VolcanoRegion.KyushuOkinawa, R.string.volcano_0111),
    	KyushuVolcano513(513, VolcanoRegion.KyushuOkinawa, R.string.volcano_0112), KyushuVolcano514(514, VolcanoRegion.KyushuOkinawa, R.string.volcano_0113),
    	KyushuVolcano515(515, VolcanoRegion.KyushuOkinawa, R.string.volcano_0114), KyushuVolcano516(516, VolcanoRegion.KyushuOkinawa, R.string.volcano_0115),
    	KyushuVolcano517(517, VolcanoRegion.KyushuOkinawa, R.string.volcano_0116), KyushuVolcano518(518, VolcanoRegion.KyushuOkinawa, R.string.volcano_0117),
    	/**
    	 * Region comes only from the constructor argument, never from the leading digit of the
    	 * code. KyushuVolcano601 and 602 are in KyushuOkinawa, and KansaiVolcano512 is in
    	 * KansaiChugokuShikoku despite its 5xx code.
    	 */
    	KyushuVolcano519(519, VolcanoRegion.KyushuOkinawa, R.string.volcano_0118), KyushuVolcano601(601, VolcanoRegion.KyushuOkinawa, R.string.volcano_0119),
    	KyushuVolcano602(602, VolcanoRegion.KyushuOkinawa, R.string.volcano_0120)
    	;

    	/**
    	 * Set once by the constructor; no code shown here changes these fields afterwards.
    	 */
    	public int code;
    	public VolcanoRegion region;
    	public int nameResId;

    	Volcano(int code, VolcanoRegion region, int nameResId) {
    		this.code = code;
    		this.region = region;
    		this.nameResId = nameResId;
    	}

    	/**
    	 * Builds the list for one region by scanning all constants in declaration order and
    	 * resolving each name through context. A null region, or a region with no volcanoes,
    	 * yields an empty list, never null.
    	 */
    	public static List<VolcanoEntity> getVolcanoes(Context context, VolcanoRegion region) {
    		// Read once, before the loop, so every entity in the list reflects the same selection.
    		// An empty HashSet is passed as the default for this key.
    		Set<Integer> codes = G.libPrefs.getIntegerSet("lib_pref_push_volcano_selection", new HashSet<Integer>());
    		
    		List<VolcanoEntity> volcanoes = new ArrayList<VolcanoEntity>();
    		for (Volcano volcano : values()) {
    			// Enum equals is identity, so this matches exactly the constants whose region
    			// field is this constant.
    			if (volcano.region.equals(region)) {
    				String name = context.getString(volcano.nameResId);
    				// Membership is tested by code. Because codes repeat across regions, a
    				// selected 314 marks the 314 entries of Kanto, Koshinetsu and TokaiHokuriku
    				// alike.
    				boolean isNotify = codes.contains(volcano.code);
    				VolcanoEntity entity = new VolcanoEntity(volcano.code, name, isNotify);
    				volcanoes.add(entity);
    			}
    		}
    		
    		return volcanoes;
    	}
    }

    /**
     * Seven regions. Unlike PrefectureRegion, this enum merges Kansai, Chugoku and Shikoku into
     * one constant.
     */
    public enum VolcanoRegion {
    	Hokkaido(R.string.volcano_region_0001),
    	Tohoku(R.string.volcano_region_0002),
    	Kanto(R.string.volcano_region_0003),
    	Koshinetsu(R.string.volcano_region_0004),
    	TokaiHokuriku(R.string.volcano_region_0005),
    	KansaiChugokuShikoku(R.string.volcano_region_0006),
    	KyushuOkinawa(R.string.volcano_region_0007);
    	
    	public int nameResId;
    	
    	VolcanoRegion(int nameResId) {
    		this.nameResId = nameResId;
    	}
    	
    	/**
    	 * The code is the ordinal, from 0 for Hokkaido to 6 for KyushuOkinawa. Inserting or
    	 * reordering constants shifts every later code, so a code stored elsewhere would then name
    	 * a different region.
    	 */
    	public int getCode() {
    		return ordinal();
    	}
    	
    	/**
    	 * Resolved on each call, so the name follows the resources of the Context passed in.
    	 */
    	public String getRegionName(Context context) {
    		return context.getString(this.nameResId);
    	}
    	
    	/**
    	 * Java forbids an enum constructor from reading this static field, so the map is filled in
    	 * the static block below. That block runs after all seven constants are constructed.
    	 */
    	public static Map<Integer, VolcanoRegion> codeMap = new HashMap<Integer, VolcanoRegion>();
    	static {
    		VolcanoRegion[] regions = VolcanoRegion.values();
    		for (VolcanoRegion region : regions) {
    			codeMap.put(region.getCode(), region);
    		}
    	}
    	
    	/**
    	 * Returns null for any code outside 0 to 6, for example codeOf(7) or codeOf(-1).
    	 */
    	public static VolcanoRegion codeOf(int code) {
    		return codeMap.get(code);
    	}

    	/**
    	 * One entity per constant in declaration order, so the list always has seven entries and
    	 * index i holds the region whose code is i.
    	 */
    	public static List<VolcanoRegionEntity> getRegions(Context context) {
    		List<VolcanoRegionEntity> regions = new ArrayList<VolcanoRegionEntity>();
    		for (VolcanoRegion region : values()) {
    			String name = context.getString(region.nameResId);
    			VolcanoRegionEntity entity = new VolcanoRegionEntity(region, name);
    			regions.add(entity);
    		}
    		return regions;
    	}
    }
    
    /**
     * Codes 1 through 47 each appear exactly once. Constants are grouped by region rather than
     * sorted by code, so Tokyo (13) precedes Saitama (11) and Ibaraki (8).
     */
    public enum Prefecture {
    	Hokkaido(1, PrefectureRegion.HokkaidoTohoku, R.string.prefectures_0001), Aomori(2, PrefectureRegion.HokkaidoTohoku, R.string.prefectures_0002),
    	Iwate(3, PrefectureRegion.HokkaidoTohoku, R.string.prefectures_0003), Miyagi(4, PrefectureRegion.HokkaidoTohoku, R.string.prefectures_0004),
    	Akita(5, PrefectureRegion.HokkaidoTohoku, R.string.prefectures_0005), Yamagata(6, PrefectureRegion.HokkaidoTohoku, R.string.prefectures_0006),
    	Fukushima(7, PrefectureRegion.HokkaidoTohoku, R.string.prefectures_0007),
    	Tokyo(13, PrefectureRegion.Kanto, R.string.prefectures_0008), Kanagawa(14, PrefectureRegion.Kanto, R.string.prefectures_0009),
    	Saitama(11, PrefectureRegion.Kanto, R.string.prefectures_0010), Chiba(12, PrefectureRegion.Kanto, R.string.prefectures_0011),
    	Ibaraki(8, PrefectureRegion.Kanto, R.string.prefectures_0012), Tochigi(9, PrefectureRegion.Kanto, R.string.prefectures_0013),
    	Gumma(10, PrefectureRegion.Kanto, R.string.prefectures_0014),
    	Niigata(15, PrefectureRegion.Koshinetsu, R.string.prefectures_0015), Yamanashi(19, PrefectureRegion.Koshinetsu, R.string.prefectures_0016),
    	Nagano(20, PrefectureRegion.Koshinetsu, R.string.prefectures_0017),
    	Aichi(23, PrefectureRegion.TokaiHokuriku, R.string.prefectures_0018), Gifu(21, PrefectureRegion.TokaiHokuriku, R.string.prefectures_0019),
    	Shizuoka(22, PrefectureRegion.TokaiHokuriku, R.string.prefectures_0020), Mie(24, PrefectureRegion.TokaiHokuriku, R.string.prefectures_0021),
    	Toyama(16, PrefectureRegion.TokaiHokuriku, R.string.prefectures_0022), Ishikawa(17, PrefectureRegion.TokaiHokuriku, R.string.prefectures_0023),
    	Fukui(18, PrefectureRegion.TokaiHokuriku, R.string.prefectures_0024),
    	Osaka(27, PrefectureRegion.Kansai, R.string.prefectures_0025), Kyoto(26, PrefectureRegion.Kansai, R.string.prefectures_0026),
    	Hyogo(28, PrefectureRegion.Kansai, R.string.prefectures_0027), Shiga(25, PrefectureRegion.Kansai, R.string.prefectures_0028),
    	Nara(29, PrefectureRegion.Kansai, R.string.prefectures_0029), Wakayama(30, PrefectureRegion.Kansai, R.string.prefectures_0030),
    	Tottori(31, PrefectureRegion.Chugoku, R.string.prefectures_0031), Shimane(32, PrefectureRegion.Chugoku, R.string.prefectures_0032),
    	Okayama(33, PrefectureRegion.Chugoku, R.string.prefectures_0033), Hiroshima(34, PrefectureRegion.Chugoku, R.string.prefectures_0034),
    	Yamaguchi(35, PrefectureRegion.Chugoku, R.string.prefectures_0035),
    	Tokushima(36, PrefectureRegion.Shikoku, R.string.prefectures_0036), Kagawa(37, PrefectureRegion.Shikoku, R.string.prefectures_0037),
    	Ehime(38, PrefectureRegion.Shikoku, R.string.prefectures_0038), Kochi(39, PrefectureRegion.Shikoku, R.string.prefectures_0039),
    	Fukuoka(40, PrefectureRegion.KyushuOkinawa, R.string.prefectures_0040), Saga(41, PrefectureRegion.KyushuOkinawa, R.string.prefectures_0041),
    	Nagasaki(42, PrefectureRegion.KyushuOkinawa, R.string.prefectures_0042), Kumamoto(43, PrefectureRegion.KyushuOkinawa, R.string.prefectures_0043),
    	Oita(44, PrefectureRegion.KyushuOkinawa, R.string.prefectures_0044), Miyazaki(45, PrefectureRegion.KyushuOkinawa, R.string.prefectures_0045),
    	Kagoshima(46, PrefectureRegion.KyushuOkinawa, R.string.prefectures_0046), Okinawa(47, PrefectureRegion.KyushuOkinawa, R.string.prefectures_0047)
    	;
    			
    	public int code;
    	public PrefectureRegion region;
    	public int nameResId;
    	
    	Prefecture(int code, PrefectureRegion region, int nameResId) {
    		this.code = code;
    		this.region = region;
    		this.nameResId = nameResId;
    	}
    	
    	/**
    	 * Uses the same scan as Volcano.getVolcanoes, without the notify flag. Output follows
    	 * declaration order, so Kanto yields codes 13, 14, 11, 12, 8, 9, 10. A null region gives
    	 * an empty list.
    	 */
    	public static List<PrefectureEntity> getPrefectures(Context context, PrefectureRegion region) {
    		List<PrefectureEntity> prefectures = new ArrayList<PrefectureEntity>();
    		for (Prefecture prefecture : values()) {
    			if (prefecture.region.equals(region)) {
    				String name = context.getString(prefecture.nameResId);
    				PrefectureEntity entity = new PrefectureEntity(prefecture.code, name);
    				prefectures.add(entity);
    			}
    		}
    		
    		return prefectures;
    	}
    }
    	
    /**
     * Eight regions. Kansai here holds only its six prefectures, while Chugoku and Shikoku are
     * separate constants.
     */
    public enum PrefectureRegion {
    	HokkaidoTohoku(R.string.region_0001),
    	Kanto(R.string.region_0002),
    	Koshinetsu(R.string.region_0003),
    	TokaiHokuriku(R.string.region_0004),
    	Kansai(R.string.region_0005),
    	Chugoku(R.string.region_0006),
    	Shikoku(R.string.region_0007),
    	KyushuOkinawa(R.string.region_0008);
    	
    	public int nameResId;
    	
    	PrefectureRegion(int nameResId) {
    		this.nameResId = nameResId;
    	}
    	
    	/**
    	 * The code is again the ordinal, from 0 for HokkaidoTohoku to 7 for KyushuOkinawa. The two
    	 * region enums number their constants independently, so code 6 is Shikoku here but
    	 * KyushuOkinawa in VolcanoRegion.
    	 */
    	public int getCode() {
    		return ordinal();
    	}
    	
    	public String getRegionName(Context context) {
    		return context.getString(this.nameResId);
    	}
    	
    	/**
    	 * Filled in the static block below after all eight constants exist, for the same reason as
    	 * VolcanoRegion.codeMap.
    	 */
    	public static Map<Integer, PrefectureRegion> codeMap = new HashMap<Integer, PrefectureRegion>();
    	static {
    		PrefectureRegion[] regions = PrefectureRegion.values();
    		for (PrefectureRegion region : regions) {
    			codeMap.put(region.getCode(), region);
    		}
    	}
    	
    	/**
    	 * Returns null for codes outside 0 to 7.
    	 */
    	public static PrefectureRegion codeOf(int code) {
    		return codeMap.get(code);
    	}

    	/**
    	 * Eight entries in declaration order, with each index equal to the region's code.
    	 */
    	public static List<RegionEntity> getRegions(Context context) {
    		List<RegionEntity> regions = new ArrayList<RegionEntity>();
    		for (PrefectureRegion region : values()) {
    			String name = context.getString(region.nameResId);
    			RegionEntity entity = new RegionEntity(region, name);
    			regions.add(entity);
    		}
    		return regions;
    	}
    }
}
