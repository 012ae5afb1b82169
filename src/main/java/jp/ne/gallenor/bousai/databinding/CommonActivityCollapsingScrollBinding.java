/*
 * Gives typed, final access to four views of the inflated layout; the constructor fills them once
 * and they are never reassigned. The class is abstract: CommonActivityCollapsingScrollBindingImpl
 * finds the views and passes them up. The root view arrives both as _root and as
 * coordinatorLayout.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.CollapsingToolbarLayout;

/**
 * Typed holder for the views of common_activity_collapsing_scroll. The header image
 * (R.id.backdrop) is not a field; the activities look it up with findViewById.
 */
public abstract class CommonActivityCollapsingScrollBinding extends ViewDataBinding {
  @NonNull
  public final CollapsingToolbarLayout collapsingToolbar;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * _localFieldCount is handed straight to ViewDataBinding; the subclass passes 0 because it
   * observes nothing.
   */
  public CommonActivityCollapsingScrollBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CollapsingToolbarLayout collapsingToolbar,
      CoordinatorLayout coordinatorLayout, FrameLayout fragmentContainer, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.collapsingToolbar = collapsingToolbar;
    this.coordinatorLayout = coordinatorLayout;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }
}
