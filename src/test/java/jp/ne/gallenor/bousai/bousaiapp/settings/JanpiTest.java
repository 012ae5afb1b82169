/*
 * Tests JanpiActivity, which fills a safety report from prepared personal data and posts it to the
 * server. prepare stores name, kana, phone, a home-location JSON, street and message in app
 * preferences. reports counts the janpiReports entries in serverState(), and each test takes that
 * count before posting, so only its own report is compared. The cases are a successful post with
 * its event log, local checks that block posting, a server refusal, leaving before the reply
 * arrives, and the site button.
 */
package jp.ne.gallenor.bousai.bousaiapp.settings;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.ne.gallenor.bousai.AppTestBase;
import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.JanpiActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.WebContentsActivity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.EventModel;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.EventEntity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7 J-Anpi safety report. */
public class JanpiTest extends AppTestBase {

    static void prepare() {
        G.appPrefs.setString("app_pref_pref_family_name", "山田");
        G.appPrefs.setString("app_pref_pref_name", "太郎");
        G.appPrefs.setString("app_pref_pref_family_name_kana", "やまだ");
        G.appPrefs.setString("app_pref_pref_name_kana", "たろう");
        G.appPrefs.setString("app_pref_pref_phone", "0312345678");
        // The location is AreaInfo-shaped JSON. Its prefecture and localName are shown as the
        // location text and sent as home_state and home_city.
        G.appPrefs.setString("app_pref_pref_location", "{\"prefecture\":\"東京都\",\"prefectureCode\":\"13\",\"localName\":\"港区\","
                + "\"localCode\":\"\",\"cityCode\":\"1310300\",\"subDivisionCode\":\"130010\"}");
        G.appPrefs.setString("app_pref_pref_location_town", "芝公園1-1");
        G.appPrefs.setString("app_pref_pref_message", "家族は全員無事");
    }

    static int reports() {
        return serverState().getAsJsonArray("janpiReports").size();
    }

    @Test
    public void aReportFromThePreparedDataReachesTheServer() {
        prepare();
        JanpiActivity janpi = Robolectric.buildActivity(JanpiActivity.class).setup().get();
        assertEquals("山田", ((EditText) janpi.findViewById(R.id.family_name)).getText().toString());
        assertEquals("東京都 港区", ((TextView) janpi.findViewById(R.id.location_text)).getText().toString());
        // Choosing safe and at home, then pressing the prepared-message button, builds the
        // message: the two status phrases followed by the stored message, as the report below
        // shows.
        janpi.findViewById(R.id.safe).performClick();
        janpi.findViewById(R.id.at_home).performClick();
        janpi.findViewById(R.id.pref_message).performClick();
        int before = reports();
        janpi.findViewById(R.id.post).performClick();

        AlertDialog result = Ui.dialog();
        assertEquals("安否情報を登録しました。", Ui.message(result));
        JsonArray all = serverState().getAsJsonArray("janpiReports");
        assertEquals(before + 1, all.size());
        JsonObject report = all.get(before).getAsJsonObject();
        // The report is compared as one string, so field names and their order both matter. Kana
        // come from the *_kana preferences, and the address is split into state, city and street.
        assertEquals("{\"last_name\":\"山田\",\"first_name\":\"太郎\",\"last_name_kana\":\"やまだ\",\"first_name_kana\":\"たろう\","
                + "\"phone_number\":\"0312345678\",\"home_state\":\"東京都\",\"home_city\":\"港区\",\"home_street\":\"芝公園1-1\","
                + "\"message\":\"無事です。自宅にいます。家族は全員無事\"}", report.toString());
        // The ACK event need not be the newest of the last ten, so any match counts.
        boolean logged = false;
        for (EventEntity event : EventModel.selectRecently(G.libDb, 10)) {
            logged |= event.title.equals("J-anpi登録 ACK");
        }
        assertTrue(logged);
        // Pressing OK on the success dialog finishes the activity.
        Ui.ok(result);
        assertTrue(janpi.isFinishing());
    }

    @Test
    public void incompleteReportsAreRejectedWithOneDialog() {
        JanpiActivity janpi = Robolectric.buildActivity(JanpiActivity.class).setup().get();
        // With no stored message, the prepared-message button is disabled; with no location, the
        // placeholder text is shown.
        assertFalse(janpi.findViewById(R.id.pref_message).isEnabled());
        assertEquals("地域を選択してください", ((TextView) janpi.findViewById(R.id.location_text)).getText().toString());
        int before = reports();
        janpi.findViewById(R.id.post).performClick();
        // All failures of one post come in a single dialog, one line each after the heading, in
        // the order family name, status, area.
        assertEquals("入力内容を確認してください/姓を入力してください。\n安否の状況を入力してください。\n地域を入力してください。",
                Ui.message(Ui.dialog()));
        Ui.ok(Ui.dialog());

        prepare();
        JanpiActivity katakana = Robolectric.buildActivity(JanpiActivity.class).setup().get();
        ((EditText) katakana.findViewById(R.id.family_name_kana)).setText("ヤマダ");
        ((EditText) katakana.findViewById(R.id.name_kana)).setText("taro");
        // Kana in katakana or in Latin letters both fail the hiragana check of their own field.
        // The status chosen with damage is accepted, so only the two kana lines appear.
        katakana.findViewById(R.id.damage).performClick();
        katakana.findViewById(R.id.post).performClick();
        assertEquals("入力内容を確認してください/せいはひらがなで入力してください。\nめいはひらがなで入力してください。",
                Ui.message(Ui.dialog()));
        // No report reached the server in either case, and the post button stays enabled for
        // another try.
        assertEquals(before, reports());
        assertTrue(katakana.findViewById(R.id.post).isEnabled());
    }

    @Test
    public void aReportTheServerRefusesIsShownAsFailedAndLogged() {
        prepare();
        JanpiActivity janpi = Robolectric.buildActivity(JanpiActivity.class).setup().get();
        ((EditText) janpi.findViewById(R.id.family_name)).setText("  ");
        // A family name of only spaces still gets a post; the failure dialog follows, and the
        // newest event's detail names the missing family name.
        janpi.findViewById(R.id.at_shelter).performClick();
        janpi.findViewById(R.id.post).performClick();
        assertEquals("安否情報の登録に失敗しました。", Ui.message(Ui.dialog()));
        assertEquals("入力されていない項目があります：姓", EventModel.selectRecently(G.libDb, 1).get(0).detail);
    }

    @Test
    public void leavingBeforeTheReplyLandsShowsNothing() {
        prepare();
        ActivityController<JanpiActivity> screen = Robolectric.buildActivity(JanpiActivity.class).setup();
        screen.get().findViewById(R.id.safe).performClick();
        int before = reports();
        screen.get().findViewById(R.id.post).performClick();
        // The activity is destroyed while its post is in flight. The wait lets the server record
        // the report and the OkHttp call finish; the idle then runs the posted result, which must
        // not throw on the destroyed activity.
        screen.pause().stop().destroy();
        waitFor(() -> reports() == before + 1 && G.httpClient.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSiteButtonOpensTheJanpiSite() {
        JanpiActivity janpi = Robolectric.buildActivity(JanpiActivity.class).setup().get();
        // The site button opens WebContentsActivity on the site's URL and finishes this activity.
        janpi.findViewById(R.id.web_site).performClick();
        Intent site = shadowOf(janpi).getNextStartedActivity();
        assertEquals(WebContentsActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("https://anpi.jp/", site.getStringExtra(WebContentsActivity.ARG_STR_URL));
        assertTrue(janpi.isFinishing());
    }
}
