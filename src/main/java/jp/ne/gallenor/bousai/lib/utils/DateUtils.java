/*
 * Converts between date-time strings and Date values for two contexts that share one pattern but
 * differ in zone: SQLite text is read as UTC and API text as Japan time. DateFormatKind holds one
 * prepared formatter per context, which parseDate and currentApiDateTime use directly.
 * formatFromJst parses API text and renders it in the device's own date and time styles, keeping
 * Japan time.
 */
package jp.ne.gallenor.bousai.lib.utils;

import android.content.Context;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jp.ne.gallenor.bousai.lib.exceptions.ApplicationException;

/**
 * 日付・時刻関するUtilsクラス
 */
public final class DateUtils {
    public static final TimeZone utcTimeZone;
    public static final TimeZone jstTimeZone;

    static {
        utcTimeZone = TimeZone.getTimeZone("UTC");
        jstTimeZone = TimeZone.getTimeZone("Asia/Tokyo");
    }

    public static TimeZone getUtcTimeZone() {
        return utcTimeZone;
    }

    public static TimeZone getJstTimeZone() {
        return jstTimeZone;
    }
    public enum DateFormatKind {
        /**
         * Each constant builds its SimpleDateFormat once when the enum loads, using Japanese
         * locale symbols and the given zone, and every caller reuses that instance.
         */
        SQ_LITE_DATE_FORMAT("yyyy-MM-dd HH:mm:ss", getUtcTimeZone())
        , API_DATE_FORMAT("yyyy-MM-dd HH:mm:ss", getJstTimeZone())
        ;

        public SimpleDateFormat format;

        DateFormatKind(String pattern, TimeZone tz) {
            format = new SimpleDateFormat(pattern, Locale.JAPAN);
            format.setTimeZone(tz);
        }

        public static SimpleDateFormat getFormat(DateFormatKind kind) {
            return kind.format;
        }

    }

    /**
     * 日付をパースするメソッド
     * @throws ApplicationException date format is error.
     */
    public static Date parseDate(@NonNull String date
            , DateFormatKind kind) {
        try {
            return DateFormatKind.getFormat(kind).parse(date);
        } catch (ParseException e) {
            // Text that does not match the pattern surfaces as ApplicationException instead of the
            // checked ParseException.
            throw new ApplicationException(ApplicationException.PROGRAM_IMPLEMENTS_ERRORS
                    , "date format is error."
            );
        }
    }

    /**
     * 現在日時をAPIの接続時のフォーマットで取得するメソッド
     */
    public static String currentApiDateTime() {
        // The current instant is written as Japan wall-clock time, whatever zone the device uses.
        return DateFormatKind.getFormat(DateFormatKind.API_DATE_FORMAT)
                .format(new Date());
    }

    /**
     * JST(UTC+9)の日時文字列をJSTのまま端末の日付・時刻フォーマットにするメソッド
     */
    public static String formatFromJst(@NonNull Context context, @NonNull String date) {
        Date parsedDate
                = parseDate(date, DateFormatKind.API_DATE_FORMAT);
        DateFormat df =  android.text.format.DateFormat.getLongDateFormat(context);
        DateFormat tf =  android.text.format.DateFormat.getTimeFormat(context);

        // Pinning both formatters to Japan time keeps the displayed clock equal to the parsed
        // text; otherwise it would shift into the device zone.
        df.setTimeZone(jstTimeZone);
        tf.setTimeZone(jstTimeZone);

        String formatted;
        Locale current = Locale.getDefault();
        // Only the exact ja_JP and ja locales omit the label; any other default locale gets " JST"
        // appended.
        if (current.equals(Locale.JAPAN)
                || current.equals(Locale.JAPANESE)) {

            formatted = df.format(parsedDate)
                    + " "
                    + tf.format(parsedDate);
        } else {
            formatted = df.format(parsedDate)
                    + " "
                    + tf.format(parsedDate)
                    + " JST";
        }
        return formatted;
    }
}
