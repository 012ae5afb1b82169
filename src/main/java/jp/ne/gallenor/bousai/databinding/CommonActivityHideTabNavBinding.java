/*
 * Holds typed references to the seven views of the common_activity_hide_tab_nav layout: a drawer
 * around a coordinator, with an app bar, toolbar, tabs, a pager and a navigation view. Callers get
 * an instance through one of the static inflate or bind factories. Each factory hands this layout
 * id to ViewDataBinding, which builds the concrete subclass and passes the located views into the
 * constructor. The fields are final, so they point at the same view objects for the life of the
 * binding.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import jp.ne.gallenor.bousai.R;

public abstract class CommonActivityHideTabNavBinding extends ViewDataBinding {
  @NonNull
  public final AppBarLayout appbarLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final NavigationView navView;

  /**
   * The tab strip and the pager are separate fields and nothing here links them, so any
   * tab-to-page wiring is left to the caller.
   */
  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ViewPager viewpager;

  /**
   * Takes views already found in the inflated tree. _localFieldCount is the number of
   * observed-field slots the base class reserves; the concrete subclass passes zero for this
   * layout.
   */
  public CommonActivityHideTabNavBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppBarLayout appbarLayout, CoordinatorLayout coordinatorLayout, DrawerLayout drawerLayout,
      NavigationView navView, TabLayout tabs, Toolbar toolbar, ViewPager viewpager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.appbarLayout = appbarLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.navView = navView;
    this.tabs = tabs;
    this.toolbar = toolbar;
    this.viewpager = viewpager;
  }

  @NonNull
  public static CommonActivityHideTabNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component, so this overload behaves like the four-argument one when no
    // component was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CommonActivityHideTabNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CommonActivityHideTabNavBinding>inflateInternal(inflater, R.layout.common_activity_hide_tab_nav, root, attachToRoot, component);
  }

  @NonNull
  public static CommonActivityHideTabNavBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CommonActivityHideTabNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root's layout params are not resolved against a container
    // and the view is left detached for the caller to add.
    return ViewDataBinding.<CommonActivityHideTabNavBinding>inflateInternal(inflater, R.layout.common_activity_hide_tab_nav, null, false, component);
  }

  public static CommonActivityHideTabNavBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CommonActivityHideTabNavBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Expects a view inflated from this same layout, because the result from the library is cast
    // to this type.
    return (CommonActivityHideTabNavBinding)bind(component, view, R.layout.common_activity_hide_tab_nav);
  }
}
