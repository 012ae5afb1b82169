package jp.ne.gallenor.bousai.lib;

/**
 * Bousai Libraryの定数クラス
 */
public final class LC {
    /**
     * PUSH送信のContentText/bigTextの種類(パラメータcategory)
     */
    public static final class PushCategories {
        /** 避難勧告等 */
        public static final String ALERT = "1";
        /** 震度速報 */
        public static final String QUAKE = "2";
        /** 台風 */
        public static final String TYPHOON = "3";
        /** 津波 */
        public static final String TSUNAMI = "4";
        /** 噴火 */
        public static final String VOLCANO = "5";
        /** 氾濫 */
        public static final String FLOOD = "6";
        /** お知らせ */
        public static final String INFO = "50";
    }

    /**
     * 位置情報取得設定(位置情報通知)
     */
    public static final class LocationUpdates {
        /** 位置情報更新時間間隔(msec) */
        public static final int UPDATE_INTERVAL = 1000 * 5;
        /** 位置情報更新最速時間間隔(msec) */
        public static final int FASTEST_INTERVAL = 1000 * 5;
        /** 位置情報更新距離間隔(m) */
        public static final float SMALLEST_DISPLACEMENT = 1;
        /** 位置情報取得回数 */
        public static final int LOCATION_UPDATES = 60 * 90;
        /** 位置情報取得精度の限界値(m) */
        public static final int ACCURACY_LIMIT = 100;
    }

    /**
     * 位置情報取得設定(PUSH通知/タップ)
     */
    public static final class LocationUpdatesForPush {
        /** 位置情報更新時間間隔(msec) */
        public static final int UPDATE_INTERVAL = 1000 * 300;
        /** 位置情報更新最速時間間隔(msec) */
        public static final int FASTEST_INTERVAL = 1000 * 15;
        /** 位置情報更新距離間隔(m) */
        public static final float SMALLEST_DISPLACEMENT = 5;
        /** 位置情報取得回数 */
        public static final int LOCATION_UPDATES = 60 * 90;
        /** 位置情報取得精度の限界値(m) */
        public static final int ACCURACY_LIMIT = 100;
    }

    /**
     * HTTP通信設定
     */
    public static final class Network {
        /** 接続初回の接続確認のタイムアウト値(msec) */
        public static final int HTTP_CONNECTION_TIMEOUT = 30000;
        /** データ受信のバッファサイズ(byte) */
        public static final int HTTP_RECEIVE_BUFFER_SIZE = 1024 * 10;
    }

    /**
     * Bosai Libraryの、SharedPreferences・ビルド設定情報
     */
    public static final class LibPreferences {
        /** Application Name(このアプリのプロジェクト名に該当する) */
        public static final String APPLICATION_NAME = "lib_pref_application_name";
        /** Application Icon(アプリの本体アイコン画像) */
        public static final String APPLICATION_ICON = "lib_pref_application_icon";
        /** Application Notification Icon(アプリの通知用アイコン画像) */
        public static final String APPLICATION_NOTIFICATION_ICON = "lib_pref_application_notification_icon";
        /** 端末の緯度 */
        public static final String SYS_LATITUDE = "lib_pref_sys_latitude";
        /** 端末の経度 */
        public static final String SYS_LONGITUDE = "lib_pref_sys_longitude";
        ////////////////////////////////////////////////////////////////////////////////////////////////////////
        /** 現在の住所 ※内部で持ってるだけ */
        public static final String USER_REGISTERED_AREA_ = "lib_pref_user_registered_area_";
        /** 送信に失敗した通信ログ */
        public static final String COMMUNICATION_LOG_NG = "lib_pref_communication_log_ng";

        // フラグ
        /** PUSH ON OFFの設定 */
        public static final String PUSH_ALERT = "lib_pref_push_alert";
        /** L.アラートのON OFFの設定 */
        public static final String PUSH_L_ALERT = "lib_pref_push_l_alert";
        /** [大雨/洪水情報] 避難勧告等(避難指示)のON OFFの設定 */
        public static final String PUSH_ALERT_RELEASE = "lib_pref_push_alert_release";
        /** [大雨/洪水情報] 避難勧告等(避難勧告)のON OFFの設定 */
        public static final String PUSH_ALERT_ADVISORY = "lib_pref_push_alert_advisory";
        /** [大雨/洪水情報] 避難勧告等(避難準備・高齢者等避難開始)のON OFFの設定 */
        public static final String PUSH_ALERT_WARNING = "lib_pref_push_alert_warning";
        /** [地震/津波/火山] 地震情報の速報、震度速報のON OFFの設定 */
        public static final String PUSH_QUAKE = "lib_pref_push_quake";
        /** [地震/津波/火山] 津波情報のON OFFの設定 */
        public static final String PUSH_TSUNAMI = "lib_pref_push_tsunami";
        /** [地震/津波/火山] 地震情報の速報、震度速報の各アラームの閾値 */
        public static final String PUSH_QUAKE_INTENSITY = "lib_pref_push_quake_intensity";
        /** [台風情報] 台風情報のON OFFの設定 */
        public static final String PUSH_TYPHOON = "lib_pref_push_typhoon";
        /** [台風情報] 台風情報の接近アラームの閾値 */
        public static final String PUSH_TYPHOON_DISTANCE = "lib_pref_push_typhoon_distance";
        /** [噴火情報] 選択された火山 */
        public static final String PUSH_VOLCANO_SELECTION = "lib_pref_push_volcano_selection";
        /** [噴火情報] 火山噴火のPUSHのON OFF */
        public static final String PUSH_VOLCANO = "lib_pref_push_volcano";
        /** [河川氾濫情報] 河川氾濫のPUSHのON OFF */
        public static final String PUSH_FLOOD = "lib_pref_push_flood";
        /** [河川氾濫情報] 選択されたグループID */
        public static final String PUSH_GROUPS = "lib_pref_push_groups";
        ////////////////////////////////////////////////////////////////////////////////////////////////////////
        // エリア連動情報
        // 使用中の位置情報 ※内部で持ってるだけ
        public static final String PUSH_AREA_INTERLOCK = "lib_pref_push_area_interlock";
        // 使用中の住所情報 ※内部で持ってるだけ
        public static final String PUSH_AREA_INTERLOCK_CURRENT_AREAINFO = "lib_pref_push_area_interlock_current_area_info";
        // 最終再登録時の緯度(LatLng) ※内部で持ってるだけ
        public static final String PUSH_AREA_INTERLOCK_LAST_LATITUDE = "lib_pref_push_area_interlock_last_latitude";
        // 最終再登録時の経度(LatLng) ※内部で持ってるだけ
        public static final String PUSH_AREA_INTERLOCK_LAST_LONGITUDE = "lib_pref_push_area_interlock_last_longitude";
        // 最終再登録時の時間(msec) ※内部で持ってるだけ
        public static final String PUSH_AREA_INTERLOCK_LAST_TIME = "lib_pref_push_area_interlock_last_time";
        ////////////////////////////////////////////////////////////////////////////////////////////////////////
        // 時間帯設定
        // 常に受け取る（おやすみモードオフ）
        public static final String PUSH_TIME_ANYTIME = "lib_pref_push_time_anytime";
        // 時間帯指定（おやすみモードオン）
        public static final String PUSH_TIME_APPOINT = "lib_pref_push_time_appoint";
        // おやすみモード時間帯の開始
        public static final String PUSH_TIME_APPOINT_START = "lib_pref_push_time_anytime_start";
        // おやすみモード時間帯の終了
        public static final String PUSH_TIME_APPOINT_END = "lib_pref_push_time_anytime_end";
        ////////////////////////////////////////////////////////////////////////////////////////////////////////
        /** 現在のGCMRegistrationIdを設定 */
        public static final String FCM_REGISTRATION_ID = "lib_pref_gcm_registration_id";
        /** 前バージョンのGCMRegistrationIdを保存 */
        public static final String OLD_FCM_REGISTRATION_ID = "lib_pref_old_gcm_registration_id";
        /** GCMで登録したバージョンを設定 */
        public static final String VERSION_AT_FCM_REGISTRATION = "lib_pref_version_at_gcm_registration";
        /** 地図/リスト描写に使うActivityのClassNameを保持する */
        public static final String MAP_DISPATCH_ACTIVITY = "lib_pref_map_dispatch_activity";
        /** PUSH受信・起動で使うActivityのClassNameを保持する */
        public static final String FCM_DISPATCH_ACTIVITY = "lib_pref_gcm_dispatch_activity";
        /** ダイアログのOn/Off制御 */
        public static final String PUSH_DIALOG_ENABLED = "lib_pref_push_dialog_enabled";
    }

    /**
     * Build設定値
     */
    public static final class Build {
        /** SDカードLOGフラグ */
        public static final boolean IS_SD_CARD_LOGGING = false;
        /** Exception発生時の転送先 */
        public static final String EXCEPTION_MAIL_ADDRESS = "bugs@app.example";
    }

    /**
     * PushServer設定値
     */
    public static final class PushServer {
        /**
         * URLパラメータキー
         */
        // (String) PushId
        public static final String PUSH_ID = "startUrl";
        // 送信メッセージ
        public static final String MESSAGE = "contentText";
        // L.アラートかどうか
        public static final String L_ALERT = "isAlert";

        /** カテゴリのキー */
        public static final String CATEGORY_NO = "category_no";

        /**
         * PushServerにエリア変動時の再通知をリクエストする距離間隔(km)
         */
        public static final Double RE_REGISTERED_DISTANCE_KM = 1.0;

        /**
         * PushServerにエリア変動時の再通知をリクエストする時間間隔(msec)
         */
        public static final Long RE_REGISTERED_TIME_MSEC = 1000 * 60 * 30L;
    }

    /**
     * 通信ログ用情報種別定数
     */
    public static final class EventType {

        /** WebAPI通信関係 */
        public static final String WEB_API = "web_api";
        /** GoogleAPI通信関係 */
        public static final String GOOGLE = "google";
        /** キャリヤAPI通信関係 */
        public static final String TELECOM = "telecom";
        /** 内部エラー関係 */
        public static final String ERROR = "error";
    }

    /**
     * プッシュメッセージに表示する静音通知設定のキー
     */
    public static final class PushType {
        /** 静音設定メッセージのキー */
        public static final String NOTIFICATION = "notification";
    }
}
