/*
 * Binds one information-list grid item. mapBindings walks the item's view tree into an eleven-slot
 * array: the root LinearLayout by tag in slot 0 and ten views by id in slots 1 to 10. The array
 * constructor hands these to the base class in its parameter order. No expressions are bound, so
 * mDirtyFlags only marks a pending bind: invalidateAll sets it and requests a rebind,
 * executeBindings clears it and hasPendingBindings reports it, all under the instance lock.
 */
package jp.ne.gallenor.bousai.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.ne.gallenor.bousai.R;

public class GridItemInformationListBindingImpl extends GridItemInformationListBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array. Slot 0 is the root, found by its
    // "layout/grid_item_information_list_0" tag, so it has no entry.
    sViewsWithIds = new SparseIntArray();
    // Each id's number here is the index the constructor below reads for that view, so the two
    // lists must agree.
    sViewsWithIds.put(R.id.left_image, 1);
    sViewsWithIds.put(R.id.text_body, 2);
    sViewsWithIds.put(R.id.top_left_text, 3);
    sViewsWithIds.put(R.id.top_right_text, 4);
    sViewsWithIds.put(R.id.title_text, 5);
    sViewsWithIds.put(R.id.body_text, 6);
    sViewsWithIds.put(R.id.bottom_left_text, 7);
    sViewsWithIds.put(R.id.bottom_right_text, 8);
    sViewsWithIds.put(R.id.right_image, 9);
    sViewsWithIds.put(R.id.border_bottom, 10);
  }

  public GridItemInformationListBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Eleven slots: the root plus the ten ids above; a slot number of 11 or more would fall
    // outside the array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  public GridItemInformationListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots are matched to parameters by name, not by position: bodyText is slot 6, borderBottom
    // slot 10 and layout the root in slot 0. Reordering either list means updating these casts.
    super(bindingComponent, root, 0
        , (TextView) bindings[6]
        , (View) bindings[10]
        , (TextView) bindings[7]
        , (TextView) bindings[8]
        , (LinearLayout) bindings[0]
        , (ImageView) bindings[1]
        , (ImageView) bindings[9]
        , (LinearLayout) bindings[2]
        , (TextView) bindings[5]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        );
    // The root is the layout field, so its layout tag is cleared through that field before the
    // binding is stored on the root.
    this.layout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    // Only clears the flags, because no expressions are bound in this layout.
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;

}
