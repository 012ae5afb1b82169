/*
 * Declares the typed view fields of a binding for a layout holding a RecyclerView and a
 * SwipeRefreshLayout. The Impl subclass finds both views and passes them in; the constructor only
 * stores them.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Typed holder for fragment_recycler_view_refresh_container: a RecyclerView inside a
 * pull-to-refresh layout.
 */
public abstract class FragmentRecyclerViewRefreshContainerBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  public FragmentRecyclerViewRefreshContainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, RecyclerView recyclerView, SwipeRefreshLayout swipeRefresh) {
    // The observed-field count goes to ViewDataBinding; the Impl passes 0 because nothing in this
    // layout is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.swipeRefresh = swipeRefresh;
  }
}
