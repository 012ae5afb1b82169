/*
 * main hands the class to JUnitCore so the Robolectric runner builds the Android environment
 * before launch runs. launch follows started intents in a loop from MainActivity, then reports the
 * last screen's class name and action bar title, and print walks its decor view recursively.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import jp.ne.gallenor.bousai.bousaiapp.activities.MainActivity;
import stubserver.StubServer;

/**
 * Starts the app as a user opens it from the launcher, with Robolectric as its host: the stand-in
 * server comes up, MainActivity starts, each activity the app starts is followed to the screen the
 * user lands on, and that screen is printed. Not a test: run it with `mvn test-compile exec:exec`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) {
        // The exit code is 0 only when launch passes, and 1 on any failure or thrown exception.
        System.exit(new JUnitCore().run(Start.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws ClassNotFoundException {
        StubServer.startOnce();
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next;
        // Each step takes a started intent off the current screen's record and builds that
        // activity with it, so the loop stops at the first screen that started nothing.
        while ((next = Shadows.shadowOf(screen).getNextStartedActivity()) != null) {
            // The class comes from the intent's component name; asSubclass throws if that class is
            // not an Activity.
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
            // Runs the work the new screen posted to the main looper, which may start the next
            // activity.
            ShadowLooper.idleMainLooper();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        ActionBar bar = screen instanceof AppCompatActivity ? ((AppCompatActivity) screen).getSupportActionBar() : null;
        if (bar != null) {
            System.out.println("Title: " + bar.getTitle());
        }
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof WebView) {
            System.out.println("  [page] " + Shadows.shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
