/*
 * Binds the template message layout. mapBindings fills a two-slot array with the root
 * LinearLayout, found by tag, and the message field, found by id. The array constructor passes the
 * field up and keeps the root as mboundView0. No expressions are bound, so mDirtyFlags only marks
 * a pending bind that invalidateAll sets and executeBindings clears; hasPendingBindings reads it,
 * all under the instance lock.
 */
package jp.ne.gallenor.bousai.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.ne.gallenor.bousai.R;

public class PrefItemMessageBindingImpl extends PrefItemMessageBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array. Slot 0 is the root, found by its
    // "layout/pref_item_message_0" tag, so it has no entry.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.message, 1);
  }
  // views
  @NonNull
  public final LinearLayout mboundView0;

  public PrefItemMessageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Two slots: the root and message.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  public PrefItemMessageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppCompatEditText) bindings[1]
        );
    // The base class has no field for the root, so the Impl keeps its own reference and clears the
    // root's layout tag through it.
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Runs after the field initializer, so the flags go from all bits set to the single bit before
    // the first bind.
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
