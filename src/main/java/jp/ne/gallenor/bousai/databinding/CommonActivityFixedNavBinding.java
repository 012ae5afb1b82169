/*
 * Holds final references to the drawer root, the toolbar, the fragment container and the
 * navigation view, each set once in the constructor. The root here is a DrawerLayout, so unlike
 * the other layout bindings this one has no coordinatorLayout field.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

/**
 * Typed holder for the views of common_activity_fixed_nav: a drawer with a fixed toolbar
 * above the fragment container and a navigation view. The menu and header are added by the
 * activity.
 */
public abstract class CommonActivityFixedNavBinding extends ViewDataBinding {
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The parameters arrive in alphabetical order of field name, not in the order of the subclass's
   * mapping slots.
   */
  public CommonActivityFixedNavBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, FrameLayout fragmentContainer, NavigationView navView,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.fragmentContainer = fragmentContainer;
    this.navView = navView;
    this.toolbar = toolbar;
  }
}
