/*
 * Lets the content-screen tests read and tap RecyclerView rows without a real screen. layOut
 * drains the main looper and forces a measure and layout so rows get view holders; rows and tap
 * both build on it. texts collects visible text depth first.
 */
package jp.ne.gallenor.bousai.bousaiapp.contents;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Shadows;

import jp.ne.gallenor.bousai.AppTestBase;

import static org.junit.Assert.assertNotNull;

/** Helpers of the content-screen tests: push rows as the FCM service stores them, list taps, shown texts. */
public abstract class ContentsTestBase extends AppTestBase {

    static void layOut(RecyclerView list) {
        idle();
        // Exact specs of 1080 by 4000 pixels; only rows that fit within 4000 px get holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first text of each row the list shows, in order. */
    static List<String> rows(RecyclerView list) {
        // Assumes every row is laid out and shows at least one text; otherwise
        // findViewHolderForAdapterPosition returns null or get(0) throws.
        layOut(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            out.add(texts(list.findViewHolderForAdapterPosition(i).itemView).get(0));
        }
        return out;
    }

    /** Lays the list out and taps the row at the position, as the user does. */
    static void tap(RecyclerView list, int position) {
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Fails with the row number when the position has no holder after layout.
        assertNotNull("row " + position + " not shown", holder);
        holder.itemView.performClick();
    }

    /** The visible texts under a view, in order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only the TextView's own visibility is checked, and the children of a hidden group are
        // still walked.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static Intent nextStarted(Activity activity) {
        // Removes the intent from the activity's record; returns null when none is left.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
