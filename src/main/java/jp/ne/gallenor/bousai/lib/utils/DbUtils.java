/*
 * Stores booleans as the text "true" or "false" and reads them back.
 */
package jp.ne.gallenor.bousai.lib.utils;

/**
 * SQLiteデータベースを扱うためのユーティリティークラス
 */
public final class DbUtils {

    /**
     * Stringからboolean型を取得するメソッド
     * @param val Stringの値
     */
    public static boolean getBoolean(String val) {
        // Case and surrounding spaces are ignored, so " TRUE " gives true; null, "1" or other text
        // gives false.
        return (val != null)
                &&
                (val.trim().toLowerCase()
                    .equals("true"));
    }

    /**
     * booleanからString型を取得するメソッド
     * @param val Booleanの値
     */
    public static String setBoolean(boolean val) {
        return (val ? "true" : "false");
    }
}
