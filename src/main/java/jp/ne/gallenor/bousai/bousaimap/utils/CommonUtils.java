package jp.ne.gallenor.bousai.bousaimap.utils;

import java.util.Locale;

/**
 * 共通関数
 */
public final class CommonUtils {

    /**
     * JOIN実装
     * @param array     連結する文字列の配列
     * @param delimiter デリミタ文字列
     * @return String   連結された文字列
     */
    public static String join(String[] array, String delimiter) {

        StringBuilder str = new StringBuilder();
        boolean first = true;
        for (String item : array) {
            // The delimiter goes before every item but the first, so empty items keep their
            // place: ["", "a"] joins to ",a".
            if (!first) {
                str.append(delimiter);
            }
            first = false;
            str.append(item);
        }

        return str.toString();
    }

    public static String array2csv(String[] array) {
        return join(array, ",");
    }

    /**
     * 書式付き文字列生成関数
     *
     * @param format    文字列フォーマット
     * @param args      引数
     * @return String 引数で指定したフォーマットを施された文字列
     */
    public static String formatString(String format, Object... args) {

        // Locale.US keeps %d digits ASCII whatever the device locale is, which the tile URLs
        // depend on.
        return String.format(
            Locale.US,
            format,
            args
        );
    }
}
