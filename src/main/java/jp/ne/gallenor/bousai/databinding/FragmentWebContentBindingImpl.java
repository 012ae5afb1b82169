/*
 * Binds the web-content layout. mapBindings walks the tree into a four-slot array: the root
 * FrameLayout by its tag in slot 0, and swipe_refresh, web_view and fab by id in slots 1 to 3. The
 * array constructor passes the three id'd views to the base class and keeps the root as
 * mboundView0, which the base class has no field for. No expressions are bound, so mDirtyFlags
 * only marks a pending bind: invalidateAll sets it, executeBindings clears it and
 * hasPendingBindings reads it.
 */
package jp.ne.gallenor.bousai.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import jp.ne.gallenor.bousai.R;

public class FragmentWebContentBindingImpl extends FragmentWebContentBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps each view id to its slot in the bindings array. Slot 0 is the root, found by its
    // "layout/fragment_web_content_0" tag, so it has no entry.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.swipe_refresh, 1);
    sViewsWithIds.put(R.id.web_view, 2);
    sViewsWithIds.put(R.id.fab, 3);
  }
  // views
  @NonNull
  public final FrameLayout mboundView0;

  public FragmentWebContentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Four slots: the root plus the three entries of sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  public FragmentWebContentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base constructor takes fab, swipeRefresh and webView in that order, so the slots are
    // read as 3, 1, 2.
    super(bindingComponent, root, 0
        , (FloatingActionButton) bindings[3]
        , (SwipeRefreshLayout) bindings[1]
        , (WebView) bindings[2]
        );
    this.mboundView0 = (FrameLayout) bindings[0];
    // Drops the root's layout tag, already used by mapBindings, before setRootTag stores this
    // binding on the root.
    this.mboundView0.setTag(null);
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
