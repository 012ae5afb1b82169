/*
 * Tests FamilyMailActivity. Prepared title, message and addresses are loaded from app preferences
 * into its fields, and the send button starts an ACTION_SEND email intent and finishes the
 * activity. The first test also checks the meeting-place text, whose map link is built from the
 * stored latitude and longitude. The second checks that a malformed address stops sending with a
 * dialog, and that with no stored address the intent carries an empty recipient list and an empty
 * body.
 */
package jp.ne.gallenor.bousai.bousaiapp.settings;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import jp.ne.gallenor.bousai.AppTestBase;
import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.FamilyMailActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J8 family mail. */
public class FamilyMailTest extends AppTestBase {

    /**
     * Reads the current text of an EditText. The cast throws if the id belongs to another view
     * type.
     */
    static String field(FamilyMailActivity mail, int id) {
        return ((EditText) mail.findViewById(id)).getText().toString();
    }

    @Test
    public void theMailCarriesThePreparedTextsAndTheMapLinkOfTheLastFix() {
        G.appPrefs.setString("app_pref_pref_message", "家族は全員無事");
        G.appPrefs.setString("app_pref_mail_titile", "安否連絡");
        // address_0 and address_1 fill the first two address fields. The third field is shown for
        // one more address, and the fourth stays gone, as asserted below.
        G.appPrefs.setString("app_pref_mail_address_0", "hanako@example.jp");
        G.appPrefs.setString("app_pref_mail_address_1", "jiro@example.co.jp");
        // The link expected below is derived from this stored position, with the longitude, marked
        // E, before the latitude, marked N.
        G.libPrefs.setDouble("lib_pref_sys_latitude", 35.681236);
        G.libPrefs.setDouble("lib_pref_sys_longitude", 139.767125);
        FamilyMailActivity mail = Robolectric.buildActivity(FamilyMailActivity.class).setup().get();
        assertEquals("安否連絡", field(mail, R.id.mail_title));
        assertEquals("家族は全員無事", field(mail, R.id.message));
        assertEquals("jiro@example.co.jp", field(mail, R.id.pref_prep_mail_2));
        assertEquals(View.VISIBLE, mail.findViewById(R.id.pref_prep_mail_3).getVisibility());
        assertEquals(View.GONE, mail.findViewById(R.id.pref_prep_mail_4).getVisibility());

        // Turning the meeting place on shows its selector. With no other choice made, the body
        // starts with the wait-at-current-location text and the map link.
        mail.findViewById(R.id.meeting_place_enable).performClick();
        assertEquals(View.VISIBLE, mail.findViewById(R.id.meeting_place_select).getVisibility());
        mail.findViewById(R.id.send).performClick();

        Intent sent = shadowOf(mail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("message/rfc822", sent.getType());
        // Only the two filled fields become recipients, in field order.
        assertArrayEquals(new String[]{"hanako@example.jp", "jiro@example.co.jp"}, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("安否連絡", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("【集合場所】\n現在地で待機しています。\nhttp://map.gallenor.ne.jp/map/latlon/E139.46.13.203N35.40.40.834/\n"
                + "\n【メッセージ】\n家族は全員無事\n", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(mail.isFinishing());
    }

    @Test
    public void aMalformedAddressStopsTheMailAndNoAddressSendsNoRecipient() {
        G.appPrefs.setString("app_pref_mail_address_0", "hanako@example.jp");
        FamilyMailActivity mail = Robolectric.buildActivity(FamilyMailActivity.class).setup().get();
        // Each value lacks a dotted domain or contains a space. Each must raise the same dialog
        // and start no intent; bad is the assertion label, so a failure names the address.
        for (String bad : new String[]{"jiro@example", "jiro@examplejp", "jiro example.jp"}) {
            ((EditText) mail.findViewById(R.id.pref_prep_mail_2)).setText(bad);
            mail.findViewById(R.id.send_text).performClick();
            assertEquals(bad, "入力内容を確認してください/メールアドレスの形式が正しくありません。", Ui.message(Ui.dialog()));
            Ui.ok(Ui.dialog());
            assertNull(shadowOf(mail).getNextStartedActivity());
        }

        // Clearing address_0 leaves no stored address for the next activity.
        G.appPrefs.setString("app_pref_mail_address_0", "");
        FamilyMailActivity none = Robolectric.buildActivity(FamilyMailActivity.class).setup().get();
        // Turning the meeting place on, choosing other, then turning it off again hides the
        // other-text layout. The body is then expected to be empty, so meeting-place text is added
        // only while the option is on.
        none.findViewById(R.id.meeting_place_enable).performClick();
        none.findViewById(R.id.meeting_place_other).performClick();
        assertTrue(none.findViewById(R.id.meeting_place_other_text).isShown());
        none.findViewById(R.id.meeting_place_enable).performClick();
        assertFalse(none.findViewById(R.id.meeting_place_other_layout).isShown());
        // Idling lets the posted view updates finish before send is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        none.findViewById(R.id.send).performClick();
        Intent sent = shadowOf(none).getNextStartedActivity();
        assertArrayEquals(new String[0], sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
