/*
 * Drives the launch flow through Robolectric. Each test builds MainActivity, follows the
 * activities it starts with startedActivity, clicks the real buttons and checks the preferences
 * each step writes. AppTestBase gives every test a fresh application, so each test starts as a
 * first install. A second MainActivity within a test sees what the first run stored.
 */
package jp.ne.gallenor.bousai.bousaiapp;

import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import jp.ne.gallenor.bousai.AppTestBase;
import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.activities.MainActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.MenuActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.TermsOfServiceActivity;
import jp.ne.gallenor.bousai.bousaiapp.activities.TutorialActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J1: first run → terms → tutorial → menu, and the later launches. */
public class FirstLaunchTest extends AppTestBase {

    @Test
    public void firstLaunchGoesThroughTermsAndTutorialToMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity finishes itself and stores MenuActivity's class name under
        // lib_pref_gcm_dispatch_activity before handing off.
        assertTrue(main.isFinishing());
        assertEquals(MenuActivity.class.getName(), G.libPrefs.getString("lib_pref_gcm_dispatch_activity", ""));

        TermsOfServiceActivity terms = startedActivity(main, TermsOfServiceActivity.class);
        WebView web = terms.findViewById(R.id.terms_web_view);
        assertEquals("file:///android_asset/contents/en/140000/200/01.html", Shadows.shadowOf(web).getLastLoadedUrl());
        terms.findViewById(R.id.terms_agree_button).performClick();
        // The default is false, so only a stored true passes.
        assertTrue(G.appPrefs.getBoolean("app_pref_is_agree", false));

        TutorialActivity tutorial = startedActivity(terms, TutorialActivity.class);
        // Jumps to page index 3 without animation; the start button is found only after that
        // page's view is built, so waitFor idles until it appears.
        tutorial.pager.setCurrentItem(3, false);
        waitFor(() -> tutorial.findViewById(R.id.tutorial_start_button) != null);
        tutorial.findViewById(R.id.tutorial_start_button).performClick();
        assertTrue(G.appPrefs.getBoolean("app_pref_is_tutorial_complete", false));
        startedActivity(tutorial, MenuActivity.class);

        // With the agree and tutorial flags set, a new launch starts MenuActivity directly.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(MenuActivity.class.getName(),
                Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectingTheTermsShowsThemAgainNextTime() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TermsOfServiceActivity terms = startedActivity(main, TermsOfServiceActivity.class);
        terms.findViewById(R.id.terms_reject_button).performClick();
        // Rejecting only finishes the terms screen: nothing else starts and the agree flag stays
        // unset.
        assertTrue(terms.isFinishing());
        assertNull(Shadows.shadowOf(terms).getNextStartedActivity());
        assertFalse(G.appPrefs.getBoolean("app_pref_is_agree", false));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // startedActivity asserts that the terms screen comes back on the next launch.
        startedActivity(again, TermsOfServiceActivity.class);
    }

    @Test
    public void theOldAlertSettingIsSplitIntoItsThreeKinds() {
        G.libPrefs.setBoolean("lib_pref_push_alert", false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Launching removes the old combined key.
        assertFalse(G.libPrefs.contains("lib_pref_push_alert"));
        // Defaults of true make these checks pass only if false was written for each of the three
        // kinds.
        assertFalse(G.libPrefs.getBoolean("lib_pref_push_alert_warning", true));
        assertFalse(G.libPrefs.getBoolean("lib_pref_push_alert_advisory", true));
        assertFalse(G.libPrefs.getBoolean("lib_pref_push_alert_release", true));
    }
}
