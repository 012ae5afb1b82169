/*
 * Maps the device's default locale onto one of five supported languages, returning its code or
 * Locale. A table keyed by each supported locale's toString() is built once at class load, and any
 * default locale not in it resolves to Japanese.
 */
package jp.ne.gallenor.bousai.lib.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * ロケールのユーティリティクラス
 */
public final class LocaleUtils {

    /**
     * Each constant pairs a Locale with the code string handed out by getCurrentLanguageCode, such
     * as "zh-TW" for Locale.TAIWAN.
     */
    public enum SupportLang {
        JAPANESE(Locale.JAPAN, "ja")
        , ENGLISH_US(Locale.US, "en")
        , KOREAN(Locale.KOREA, "ko")
        , CHINESE_SIMPLIFIED(Locale.CHINA, "zh-CN")
        , CHINESE_TRADITIONAL(Locale.TAIWAN, "zh-TW");

        public Locale locale;
        public String languageCode;

        SupportLang(Locale locale, String code) {
            this.locale = locale;
            languageCode = code;
        }

        public static Locale localeOf(SupportLang lang) {
            return lang.locale;
        }

        public static String languageCodeOf(SupportLang lang) {
            return lang.languageCode;
        }

        public static SupportLang getDefaultLang() {
            return getFallbackLang();
        }

        public static SupportLang getFallbackLang() {
            return JAPANESE;
        }

        public Locale getLocale() {
            return locale;
        }
    }

    public static Map<String, SupportLang> localeMap;

    static {
        localeMap = new HashMap<>();

        for (LocaleUtils.SupportLang lang
                : LocaleUtils.SupportLang.values()) {
            // Keys carry language and region, e.g. "ja_JP", "en_US", "zh_TW", so a default locale
            // matches only with the same region.
            localeMap.put(SupportLang.localeOf(lang).toString(), lang);
        }
    }

    /**
     * 現在使用している言語を取得するメソッド
     */
    public static String getCurrentLanguageCode() {
        String localeKey =
                Locale.getDefault().toString();

        // Example: default en_GB gives key "en_GB", which is absent, so the result is "ja"; a bare
        // "ja" default misses too and falls back the same way.
        if (localeMap.containsKey(localeKey)) {
            return SupportLang.languageCodeOf(localeMap.get(localeKey));
        } else {
            return SupportLang.languageCodeOf(SupportLang.getDefaultLang());
        }
    }

    /**
     * 現在使用しているロケールを取得するメソッド
     */
    public static Locale getCurrentLocale() {
        String localeKey =
                Locale.getDefault().toString();

        if (localeMap.containsKey(localeKey)) {
            return SupportLang.localeOf(localeMap.get(localeKey));
        } else {
            return SupportLang.localeOf(SupportLang.getDefaultLang());
        }
    }
}
