/*
 * Turns UTC date-time text into local-time text. formatUtc reads the fields from fixed character
 * positions, sets them on a UTC Calendar and formats that instant with Android's DateFormat in the
 * device's time zone. formatSqliteDate applies it with a fixed pattern, while format renders a
 * Date with the default locale.
 */
package jp.ne.gallenor.bousai.bousaimap.utils;

import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日付関係のヘルパー
 *
 */
@Deprecated
public final class DateUtils {

    /**
     * UTC時間文字列をLocal時間に変換しフォーマットした文字列を返す
     *
     * @param utcDateTime   2014-12-15 06:23:45 形式のUTC文字列
     * @param outputFormat  出力用のフォーマット文字列
     * @return              Local日付文字列
     */
    public static String formatUtc(String utcDateTime, String outputFormat) {

        // Null or empty input yields an empty string instead of being parsed.
        if (utcDateTime == null || utcDateTime.equals("")) {
            return "";
        }

        // Positions assume the 19-character yyyy-MM-dd HH:mm:ss form; shorter text throws
        // StringIndexOutOfBoundsException and non-digits throw NumberFormatException.
        int year    = Integer.parseInt(utcDateTime.substring(0, 4));
        int month   = Integer.parseInt(utcDateTime.substring(5, 7));
        int day     = Integer.parseInt(utcDateTime.substring(8, 10));
        int hour    = Integer.parseInt(utcDateTime.substring(11, 13));
        int minute  = Integer.parseInt(utcDateTime.substring(14, 16));
        int second  = Integer.parseInt(utcDateTime.substring(17, 19));

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Calendar months count from 0, so "12" becomes 11.
        calendar.set(year, month - 1, day, hour, minute, second);

        return DateFormat.format(outputFormat, calendar.getTimeInMillis()).toString();
    }

    public static String format(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        return format.format(date);
    }

    public static String formatSqliteDate(String utcDateTime) {
        return formatUtc(utcDateTime, "yyyy/MM/dd kk:mm:ss");
    }
}
