/*
 * Checks how the binding mapper picks a binding for a view: a real inflation of the hide-tab fab
 * layout yields its Impl class, while direct getDataBinder calls show the three other outcomes,
 * which are null, a RuntimeException for an untagged view and an IllegalArgumentException for a
 * tag naming another layout.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import jp.ne.gallenor.bousai.AppTestBase;
import jp.ne.gallenor.bousai.DataBinderMapperImpl;
import jp.ne.gallenor.bousai.R;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The mapper's tag rules, which the screens' own tests don't reach. */
public class DataBinderMapperTest extends AppTestBase {

    @Test
    public void onlyAViewTaggedForItsLayoutGetsABinding() {
        // Inflated through the app theme, as the screens' activities are.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        assertTrue(DataBindingUtil.inflate(inflater, R.layout.common_activity_hide_tab_fab, new FrameLayout(inflater.getContext()), false)
                instanceof CommonActivityHideTabFabBindingImpl);

        DataBinderMapperImpl mapper = new DataBinderMapperImpl();
        View view = new View(inflater.getContext());
        // The platform's own layout id has no entry in the mapper, so it gives null rather than
        // throwing.
        assertNull(mapper.getDataBinder(null, view, android.R.layout.simple_list_item_1));
        try {
            mapper.getDataBinder(null, view, R.layout.common_activity_fixed);
            fail("untagged view bound");
        } catch (RuntimeException expected) {
        }
        // The tag belongs to a sibling layout whose name starts with common_activity_fixed, and
        // the mapper still refuses it, so sharing that prefix is not enough.
        view.setTag("layout/common_activity_fixed_fab_0");
        try {
            mapper.getDataBinder(null, view, R.layout.common_activity_fixed);
            fail("view of another layout bound");
        } catch (IllegalArgumentException expected) {
        }
    }
}
