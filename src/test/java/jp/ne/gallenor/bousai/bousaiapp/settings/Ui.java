/*
 * Helpers for Robolectric tests that drive the settings screens through their views: they find
 * RecyclerView rows by the text they show, click them, follow a city picker the host started, and
 * read and dismiss alert dialogs. Every row is reached through row(), which scrolls to a position
 * and waits until a view holder is bound, so rows(), tap() and choose() only ever read laid-out
 * items. picker() takes the next activity the host started for a result, so it must run once per
 * start; pick() then hands that picker's result back to the same host. ok() and back() idle the
 * main looper so the click or key has taken effect before the caller asserts.
 */
package jp.ne.gallenor.bousai.bousaiapp.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import jp.ne.gallenor.bousai.bousaiapp.R;
import jp.ne.gallenor.bousai.bousaiapp.activities.CityPickerActivity;

import static jp.ne.gallenor.bousai.AppTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the user does on the settings screens: tap a list row by its text, pick a city. */
final class Ui {
    private Ui() {
    }

    /** The texts of the rows the list shows, in order. */
    static String rows(RecyclerView list) {
        // Each row's text is followed by '|', so rows showing "A" and "B" give "A|B|", and an
        // empty list gives "".
        StringBuilder texts = new StringBuilder();
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            texts.append(text(row(list, pos))).append('|');
        }
        return texts.toString();
    }

    static View row(RecyclerView list, int pos) {
        // A position off screen has no view holder until the list scrolls to it, so without the
        // scroll and the wait the lookup below would return null.
        list.scrollToPosition(pos);
        waitFor(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the row that shows the text (the row itself, or its check box). */
    static void tap(RecyclerView list, String text) {
        for (int pos = 0; pos < list.getAdapter().getItemCount(); pos++) {
            View row = row(list, pos);
            // Compares the row's whole joined text, so a row showing "AB" is not taken for "A".
            if (text(row).equals(text)) {
                // When the row's grid_item_text view is a CheckBox, the click goes to the box so
                // it toggles; otherwise the row's own click handling gets it.
                View box = row.findViewById(R.id.grid_item_text);
                (box instanceof android.widget.CheckBox ? box : row).performClick();
                return;
            }
        }
        // The message carries every row's text, so a failed lookup shows what the list held.
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    static String text(View view) {
        // A TextView gives its own text, a ViewGroup gives its children's texts joined depth-first
        // with no separator, and any other view gives "", so a row with children "A" and "B" reads
        // "AB".
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    static RecyclerView list(Activity activity) {
        // Waits until the activity's layout holds the list before returning it.
        waitFor(() -> activity.findViewById(R.id.recycler_view) != null);
        return activity.findViewById(R.id.recycler_view);
    }

    /** Opens the city picker `host` started (with that request code, unless -1). */
    static CityPickerActivity picker(Activity host, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        // The started intent must name CityPickerActivity; the request code is compared only when
        // it is zero or more, so -1 skips that check.
        assertEquals(CityPickerActivity.class.getName(), started.intent.getComponent().getClassName());
        if (requestCode >= 0) {
            assertEquals(requestCode, started.requestCode);
        }
        // A new picker is built from the very intent the host sent and run through setup(), so it
        // sees the same extras.
        return Robolectric.buildActivity(CityPickerActivity.class, started.intent).setup().get();
    }

    static void choose(CityPickerActivity picker, String region, String prefecture) {
        tap(list(picker), region);
        // Tapping a region must switch the picker to prefectures: wait until showingPrefectures is
        // set and the list text contains the wanted prefecture before tapping it.
        waitFor(() -> picker.showingPrefectures && text(list(picker)).contains(prefecture));
        tap(list(picker), prefecture);
        // After the prefecture tap, waits until mChoiceCity is set, the list is not empty and its
        // first row reads the prefecture text.
        waitFor(() -> picker.mChoiceCity && list(picker).getAdapter().getItemCount() > 0
                && text(row(list(picker), 0)).equals(prefecture));
    }

    /** Picks the city and hands the picker's answer back to the host, as Android does. */
    static void pick(Activity host, CityPickerActivity picker, String city) {
        tap(list(picker), city);
        // The tap must finish the picker, which is when its result code and intent are final.
        assertTrue(picker.isFinishing());
        Intent data = shadowOf(picker).getResultIntent();
        // The picker's own intent stands for the request, so the host receives it with the
        // picker's result code and data as it would after a real finish.
        shadowOf(host).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), data);
    }

    /** Waits for the dialog the screen shows and gives its title and message. */
    static AlertDialog dialog() {
        // Both checks are needed: a dialog that exists but is not yet showing, or that is not an
        // AlertDialog, is not returned.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        TextView message = dialog.findViewById(android.R.id.message);
        // A non-empty title is joined to the message with "/", so title "T" and message "M" give
        // "T/M"; with no title the message is returned alone.
        return (title == null || title.getText().length() == 0 ? "" : title.getText() + "/") + message.getText();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the button's listener and the dismissal before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The Back key, pressed and released. */
    static void back(Activity activity) {
        // Both press and release are sent because the default Activity handling acts on Back when
        // the release follows a tracked press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
