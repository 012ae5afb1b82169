/*
 * Concrete binding for the hide-tab-nav layout; it finds its seven views in one pass and keeps a
 * dirty-flag word, though the layout binds no expressions or variables. Construction maps the
 * views by slot, tags the root, then marks everything dirty and schedules a rebind.
 * executeBindings later just clears the flag. Every read or write of mDirtyFlags in these methods
 * happens under the instance lock.
 */
package jp.ne.gallenor.bousai.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import jp.ne.gallenor.bousai.R;

public class CommonActivityHideTabNavBindingImpl extends CommonActivityHideTabNavBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Maps each view id to its slot in the array that mapBindings fills. Slot 0 has no entry here
    // because it is the root, which the constructor casts to DrawerLayout.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.coordinator_layout, 1);
    sViewsWithIds.put(R.id.appbar_layout, 2);
    sViewsWithIds.put(R.id.toolbar, 3);
    sViewsWithIds.put(R.id.tabs, 4);
    sViewsWithIds.put(R.id.viewpager, 5);
    sViewsWithIds.put(R.id.nav_view, 6);
  }

  public CommonActivityHideTabNavBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The size 7 covers the root plus the six id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  public CommonActivityHideTabNavBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (AppBarLayout) bindings[2]
        , (CoordinatorLayout) bindings[1]
        , (DrawerLayout) bindings[0]
        , (NavigationView) bindings[6]
        , (TabLayout) bindings[4]
        , (Toolbar) bindings[3]
        , (ViewPager) bindings[5]
        );
    this.drawerLayout.setTag(null);
    setRootTag(root);
    // Sets the flag and requests a rebind, so the first pass runs executeBindings once and clears
    // it.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1 is the only bit this binding uses; any nonzero value makes hasPendingBindings return
        // true.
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
    // The layout declares no variables, so nothing is stored and every id reports true.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
  
}
