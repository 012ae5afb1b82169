/*
 * Typed access to three views of the layout, assigned once in the constructor and final
 * afterwards. The root CoordinatorLayout is passed both as _root and as coordinatorLayout.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

/**
 * Typed holder for the views of common_activity_fixed_scroll (a fixed toolbar above a scrolling fragment container).
 */
public abstract class CommonActivityFixedScrollBinding extends ViewDataBinding {
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final FrameLayout fragmentContainer;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The subclass maps toolbar to slot 1 and fragmentContainer to slot 2, but it passes them here
   * in field-name order.
   */
  public CommonActivityFixedScrollBinding(Object _bindingComponent, View _root,
      int _localFieldCount, CoordinatorLayout coordinatorLayout, FrameLayout fragmentContainer,
      Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorLayout = coordinatorLayout;
    this.fragmentContainer = fragmentContainer;
    this.toolbar = toolbar;
  }
}
