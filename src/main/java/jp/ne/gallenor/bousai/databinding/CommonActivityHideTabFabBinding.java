/*
 * An abstract binding that adds no view fields of its own; it only forwards the component, the
 * root and the local field count to ViewDataBinding.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of common_activity_hide_tab_fab. No code uses this layout, so it exposes no views.
 */
public abstract class CommonActivityHideTabFabBinding extends ViewDataBinding {
  public CommonActivityHideTabFabBinding(Object _bindingComponent, View _root,
      int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
