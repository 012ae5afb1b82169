package jp.ne.gallenor.bousai.bousaiapp.util;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Validator {
    /**
     * Anchored at both ends, so a string passes only when every character lies in the range ぁ to
     * ん.
     */
    public static final Pattern KANA_PATTERN = Pattern.compile("^[ぁ-ん]*$");
    public static final Pattern EMAIL_PATTERN = Pattern.compile("^[-_./+\\\\?0-9a-zA-Z]+@([-0-9a-zA-Z]+\\.)*([0-9a-zA-Z][-0-9a-zA-Z]+\\.)[a-zA-Z]{2,6}$");

    /**
     * Email確認
     *
     * @param mail メールアドレス
     * @return {@code TRUE}: NG / {@code FALSE}: OK
     */
    public static boolean validateEmail(@Nullable String mail) {
        // Null or empty returns false, which means OK, so a required-field check has to be done
        // separately.
        if (mail == null || mail.isEmpty()) {
            return false;
        }

        Matcher matcher = EMAIL_PATTERN.matcher(mail);

        // The result is inverted: true means the input does not match.
        return !matcher.find();
    }

    /**
     * かな確認
     *
     * @param kana かな
     * @return {@code TRUE}: NG / {@code FALSE}: OK
     */
    public static boolean validateKana(@Nullable String kana) {
        if (kana == null || kana.isEmpty()) {
            return false;
        }

        Matcher matcher = KANA_PATTERN.matcher(kana);

        return !matcher.find();
    }
}
