/*
 * Helpers shared by the menu tests. startMenu builds MenuActivity and keeps it in the menu field
 * that every other helper reads, so it must be called first. Home rows are found through
 * HomeFragment's mGridItems. shownRow forces a measure and layout so the RecyclerView binds the
 * row at the requested position before it is read or clicked.
 */
package jp.ne.gallenor.bousai.bousaiapp.menu;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import jp.ne.gallenor.bousai.AppTestBase;
import jp.ne.gallenor.bousai.G;
import jp.ne.gallenor.bousai.bousaiapp.activities.MenuActivity;
import jp.ne.gallenor.bousai.bousaiapp.fragments.HomeFragment;
import jp.ne.gallenor.bousai.lib.models.grids.GridItem;
import jp.ne.gallenor.bousai.lib.models.grids.IconWithTextItem;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Starting the menu, finding its Home tab and tapping its rows, as the user does. */
abstract class MenuTestSupport extends AppTestBase {
    MenuActivity menu;

    MenuActivity startMenu(Intent intent) {
        menu = Robolectric.buildActivity(MenuActivity.class, intent).setup().get();
        // Idling the main looper runs the work that setup posted before the test inspects the
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
        return menu;
    }

    MenuActivity startMenu() {
        return startMenu(new Intent());
    }

    HomeFragment home() {
        for (Fragment fragment : menu.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        // Fails the test instead of returning null when no HomeFragment is attached.
        throw new AssertionError("no Home tab");
    }

    /** The ids of the Home rows, in the order shown. */
    List<Integer> rowIds() {
        List<Integer> ids = new ArrayList<>();
        for (Object item : home().mGridItems) {
            ids.add(((GridItem) item).id);
        }
        return ids;
    }

    int janpiIcon() {
        // Reads the image of the item at janpiItemIndex. The cast throws if that item is not an
        // IconWithTextItem.
        return ((IconWithTextItem) home().mGridItems.get(home().janpiItemIndex)).image_id;
    }

    /**
     * Scrolls the Home grid to a row and gives its view. Replies still on their way land first:
     * Home scrolls back to the top when one rebuilds the list.
     */
    View shownRow(int position) {
        RecyclerView grid = home().mBinding.recyclerView;
        shadowOf(Looper.getMainLooper()).idle();
        grid.scrollToPosition(position);
        // Robolectric does not lay views out again after a scroll. This measure and layout at the
        // grid's current size make it bind the target row; without them
        // findViewHolderForAdapterPosition could return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    String shownText(int position, int textId) {
        return ((TextView) shownRow(position).findViewById(textId)).getText().toString();
    }

    void tapRow(int position) {
        shownRow(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of an id once the dynamic rows, which move the others down, have come. */
    void tap(int id) {
        waitFor(() -> home().dynamicItemCount > 0);
        // indexOf gives -1 for an id not in the list. findViewHolderForAdapterPosition then gives
        // null, so the tap throws instead of hitting another row.
        tapRow(rowIds().indexOf(id));
    }

    Intent nextStarted(Class<?> expected) {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Compares class names. A missing started activity fails with a NullPointerException, and
        // a different activity fails with an assertion message.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
