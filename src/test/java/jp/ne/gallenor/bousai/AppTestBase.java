/*
 * Static helpers let a test drain the main looper until a condition holds, follow started
 * activities, read the stub server's recorded state as JSON and insert unread push rows. The
 * cleanup after each test empties the static caches. The next test's fresh application then builds
 * its own database instances and reads the installation id again.
 */
package jp.ne.gallenor.bousai;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import jp.ne.gallenor.bousai.bousaiapp.db.Database;
import jp.ne.gallenor.bousai.bousaiapp.db.LibDatabase;
import jp.ne.gallenor.bousai.bousaiapp.db.entities.PushEntity;
import jp.ne.gallenor.bousai.bousaiapp.db.models.PushModel;
import jp.ne.gallenor.bousai.lib.utils.Installation;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * Common ground of the app's tests: the stand-in server runs, each test gets a fresh application,
 * and what a real process or installation would keep (the database singletons, the installation
 * id, the subscribed topics) is dropped with it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() {
        // Runs for each subclass before its tests; whether the server is already up is left to
        // startOnce.
        StubServer.startOnce();
    }

    @After
    public void dropProcessSingletons() {
        // Nulled so the next test creates new instances instead of reusing this test's.
        LibDatabase.instance = null;
        Database.instance = null;
        Installation.cachedId = null;
        // Unsubscribes each topic getTopics reports, so the next test starts with no topics.
        for (String topic : FirebaseMessaging.getInstance().getTopics()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }
    }

    /** Runs the main looper until the condition holds, as the user waits for a reply. */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline from the first call; once it passes, fail throws an AssertionError
        // that ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idles before checking, so a condition that is already true returns after one pass of
            // posted work.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not reached");
            }
            try {
                // The pause gives other threads time to finish before the main looper is drained
                // again.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the activity that `from` started last, as Android would, and returns it. */
    public static <T extends Activity> T startedActivity(Activity from, Class<T> expected) {
        // Consumes the recorded intent, so a second call for the same activity sees the next one
        // or fails.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume with the started intent.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** What the stand-in server has been sent and keeps. */
    public static JsonObject serverState() {
        // A server URL ending in "/api/" becomes one ending in "/stub/state". The reply is read as
        // UTF-8 and parsed as one JSON object, and IO errors are rethrown unchecked.
        try (InputStreamReader in = new InputStreamReader(
                new URL(G.serverURL.replace("/api/", "/stub/state")).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Stores not-yet-fetched push rows as FcmIntentService does on a received message. */
    public static void receivePushes(String... ids) {
        // For example, receivePushes("7") stores push_id "7", message "message 7", type
        // "notification" and is_acquired "false". Calling it with no ids stores nothing.
        for (String id : ids) {
            PushEntity push = new PushEntity();
            push.push_id = id;
            push.message = "message " + id;
            push.push_type = "notification";
            push.is_acquired = "false";
            PushModel.insert(G.libDb, push);
        }
    }
}
