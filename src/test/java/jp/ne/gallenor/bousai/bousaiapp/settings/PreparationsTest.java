/*
 * Tests PrefPreparationsActivity and the CityPickerActivity it opens. The first test shows two
 * save times: the area picked is written to app_pref_pref_location as AreaInfo JSON at once, while
 * typed fields are written only when the activity pauses, and a new activity reads both back. The
 * second test checks that after recreation the picker's back still steps up through its lists
 * instead of closing.
 */
package jp.ne.gallenor.bousai.bousaiapp.settings;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.ne.gallenor.bousai.AppTestBase;
import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.CityPickerActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.PrefPreparationsActivity;
import jp.ne.gallenor.bousai.lib.models.bousai.AreaInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J17 preparations settings and the city picker it opens. */
public class PreparationsTest extends AppTestBase {

    @Test
    public void fieldsAreSavedOnPauseTheAreaAtOnceAndLoadedAgain() {
        ActivityController<PrefPreparationsActivity> screen = Robolectric.buildActivity(PrefPreparationsActivity.class).setup();
        PrefPreparationsActivity prep = screen.get();
        ((EditText) prep.findViewById(R.id.family_name)).setText("山田");
        ((EditText) prep.findViewById(R.id.name_kana)).setText("たろう");
        ((EditText) prep.findViewById(R.id.pref_prep_mail_1)).setText("hanako@example.jp");
        prep.findViewById(R.id.location).performClick();

        // Preparations opens the picker with -1 here; PushSettingsTest passes a slot index
        // instead.
        CityPickerActivity picker = Ui.picker(prep, -1);
        Ui.choose(picker, "関東", "東京都");
        Ui.pick(prep, picker, "港区");
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        AreaInfo area = new Gson().fromJson(G.appPrefs.getString("app_pref_pref_location", ""), AreaInfo.class);
        // One string holds the five AreaInfo fields the pick must fill, so a wrong field shows in
        // a single failure.
        assertEquals("東京都 港区 13 1310300 130010",
                area.prefecture + " " + area.localName + " " + area.prefectureCode + " " + area.cityCode + " " + area.subDivisionCode);
        // The typed family name is not saved yet; only the pause below writes it.
        assertEquals("", G.appPrefs.getString("app_pref_pref_family_name", ""));

        screen.pause().stop().destroy();
        assertEquals("山田", G.appPrefs.getString("app_pref_pref_family_name", ""));
        assertEquals("たろう", G.appPrefs.getString("app_pref_pref_name_kana", ""));
        assertEquals("hanako@example.jp", G.appPrefs.getString("app_pref_mail_address_0", ""));

        // A new activity loads the saved fields and shows the area as prefecture and city name.
        PrefPreparationsActivity again = Robolectric.buildActivity(PrefPreparationsActivity.class).setup().get();
        assertEquals("山田", ((EditText) again.findViewById(R.id.family_name)).getText().toString());
        assertEquals("hanako@example.jp", ((EditText) again.findViewById(R.id.pref_prep_mail_1)).getText().toString());
        assertEquals("東京都 港区", ((TextView) again.findViewById(R.id.location_text)).getText().toString());
    }

    @Test
    public void afterTheScreenTurnsBackStillStepsBackThroughThePicker() {
        ActivityController<CityPickerActivity> screen = Robolectric.buildActivity(CityPickerActivity.class).setup();
        // Recreating after choosing a region and a prefecture must keep that position. One back
        // then shows the region's list instead of finishing.
        Ui.choose(screen.get(), "関東", "東京都");
        CityPickerActivity picker = screen.recreate().get();
        Ui.back(picker);
        assertFalse(picker.isFinishing());
        // After one back the region name is the first row, followed by its prefectures.
        assertEquals("関東|東京都|神奈川県|埼玉県|千葉県|茨城県|栃木県|群馬県|", Ui.rows(Ui.list(picker)));

        // After entering another prefecture and recreating again, one back is expected to show the
        // top list of regions, whose first two rows are checked.
        Ui.tap(Ui.list(picker), "神奈川県");
        picker = screen.recreate().get();
        Ui.back(picker);
        assertFalse(picker.isFinishing());
        assertTrue(Ui.rows(Ui.list(picker)).startsWith("北海道・東北|関東|"));
    }
}
