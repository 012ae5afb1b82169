/*
 * Wraps the fragment_recycler_view_container layout, whose only bound view is a RecyclerView.
 * Instances come from the inflate and bind factories, each of which passes this layout id to
 * ViewDataBinding. The library builds the concrete binding and supplies the located view to the
 * constructor.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import jp.ne.gallenor.bousai.R;

public abstract class FragmentRecyclerViewContainerBinding extends ViewDataBinding {
  /**
   * The list view; no adapter or layout manager is set here, so the caller must supply both.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * _localFieldCount sizes the base class's table of observed fields, and recyclerView is the view
   * found in the inflated tree.
   */
  public FragmentRecyclerViewContainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static FragmentRecyclerViewContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component. With attachToRoot true, the new view is also added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRecyclerViewContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentRecyclerViewContainerBinding>inflateInternal(inflater, R.layout.fragment_recycler_view_container, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentRecyclerViewContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentRecyclerViewContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the caller must place the returned view.
    return ViewDataBinding.<FragmentRecyclerViewContainerBinding>inflateInternal(inflater, R.layout.fragment_recycler_view_container, null, false, component);
  }

  public static FragmentRecyclerViewContainerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentRecyclerViewContainerBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Expects a view from this layout, because the result is cast to this type.
    return (FragmentRecyclerViewContainerBinding)bind(component, view, R.layout.fragment_recycler_view_container);
  }
}
