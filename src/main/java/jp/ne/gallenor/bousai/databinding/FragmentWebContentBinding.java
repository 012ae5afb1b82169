/*
 * Declares the typed fields of the web-content binding: the WebView, the SwipeRefreshLayout around
 * it and the FloatingActionButton. The Impl subclass finds the three views by id and passes them
 * in, and the constructor only stores them.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Typed holder for fragment_web_content: the WebView inside a pull-to-refresh layout, and the
 * button that goes back in the page history.
 */
public abstract class FragmentWebContentBinding extends ViewDataBinding {
  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final WebView webView;

  public FragmentWebContentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton fab, SwipeRefreshLayout swipeRefresh, WebView webView) {
    // The Impl gives an observed-field count of 0, as nothing is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.fab = fab;
    this.swipeRefresh = swipeRefresh;
    this.webView = webView;
  }
}
