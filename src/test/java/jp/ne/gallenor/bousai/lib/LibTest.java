/*
 * Checks lib/ code directly under Robolectric: the shared OkHttp client against a plain URL read,
 * the denial callback of PermissionUtils, and how AdjustTextView and SquareView measure.
 * DenialListeningActivity is a bare activity that only counts onPermissionSuppless calls, so the
 * permission test can see when the helper gives up asking.
 */
package jp.ne.gallenor.bousai.lib;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

import jp.ne.gallenor.bousai.AppTestBase;
import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.lib.utils.PermissionUtils;
import jp.ne.gallenor.bousai.lib.views.widgets.AdjustTextView;
import jp.ne.gallenor.bousai.lib.views.widgets.SquareView;

import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** lib/ parts that no screen's test reaches: the shared HTTP client, the permission helper, the widgets. */
public class LibTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();

    public static class DenialListeningActivity extends Activity implements PermissionUtils.PermissionSupplessListener {
        /**
         * Incremented once per onPermissionSuppless call; the test reads it directly.
         */
        int denials;

        @Override
        public void onPermissionSuppless() {
            denials++;
        }
    }

    @Test
    public void httpClientPassesABinaryBodyOnUnchanged() throws Exception {
        // A tile path on the same test server as the API, made by swapping the /api/ segment.
        String url = G.serverURL.replace("/api/", "/xyz/std/5/28/12.png");
        byte[] sent;
        // Read first through the plain URL connection, as the reference bytes for the client's
        // response.
        try (InputStream in = new URL(url).openStream()) {
            sent = in.readAllBytes();
        }
        try (Response response = G.httpClient.newCall(new Request.Builder().url(url).build()).execute()) {
            // Equal arrays show the client changed neither the bytes nor their length.
            assertArrayEquals(sent, response.body().bytes());
        }
    }

    @Test
    public void denialListenerWaitsUntilARequestWasRefusedForGood() {
        DenialListeningActivity activity = Robolectric.buildActivity(DenialListeningActivity.class).setup().get();
        // The first request goes to the system and the listener is not called.
        PermissionUtils.requestPermission(activity, 1, Manifest.permission.CAMERA);
        assertEquals(0, activity.denials);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Refused with no rationale left to show: the next request tells the listener.
        PermissionUtils.requestPermission(activity, 1, Manifest.permission.CAMERA);
        assertEquals(1, activity.denials);
    }

    @Test
    public void adjustTextViewGrowsBackForShorterText() {
        AdjustTextView view = new AdjustTextView(app);
        float size = view.getTextSize();
        // The width is exactly 100 px and the height unbounded, so only the line width limits the
        // text.
        int width = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // new char[200] holds 200 NUL chars, each replaced by あ, which is too long for 100 px at
        // the start size, so the text shrinks.
        view.setText(new String(new char[200]).replace('\0', 'あ'));
        view.measure(width, height);
        assertTrue(view.getTextSize() < size);
        view.setText("あ");
        view.measure(width, height);
        // After the short text, the size must return exactly to the start value, with zero
        // tolerance.
        assertEquals(size, view.getTextSize(), 0f);
    }

    @Test
    public void squareViewMeasuresASquareUnderWrapContent() {
        SquareView view = new SquareView(app);
        view.setImageDrawable(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        // AT_MOST 500 is how a wrap_content width arrives; the 48 px bitmap gives the view a
        // content size, and the sides must still come out equal.
        view.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(view.getMeasuredWidth() > 0);
        assertEquals(view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
