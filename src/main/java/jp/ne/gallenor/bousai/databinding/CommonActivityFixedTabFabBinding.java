/*
 * Typed, final references to the root CoordinatorLayout, the tab strip, the toolbar and the
 * ViewPager, set once in the constructor. Unlike the other fixed layouts it has no
 * fragmentContainer field; the pager takes that place in the field set.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Typed holder for the views of common_activity_fixed_tab_fab: a fixed toolbar and tabs above
 * the pager.
 */
public abstract class CommonActivityFixedTabFabBinding extends ViewDataBinding {
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewpager;

  /**
   * The views are passed in field-name order; the subclass reads tabs from slot 2 and viewpager
   * from slot 3.
   */
  public CommonActivityFixedTabFabBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CoordinatorLayout coordinatorLayout, TabLayout tabs, Toolbar toolbar,
      ViewPager viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorLayout = coordinatorLayout;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }
}
