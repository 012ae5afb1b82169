/*
 * Gives typed access to the views of the fragment_janpi layout: five checkboxes (safe, damage,
 * atHome, atShelter, prefMessage), a post card, a webSite image button, and an embedded binding
 * for the pref_item_name_phone include. The inflate and bind factories each defer to
 * ViewDataBinding with this layout id. The library then creates the concrete binding and passes
 * the located views into the constructor in field order.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.ne.gallenor.bousai.R;

public abstract class FragmentJanpiBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatCheckBox atHome;

  @NonNull
  public final AppCompatCheckBox atShelter;

  @NonNull
  public final AppCompatCheckBox damage;

  /**
   * This is the binding of the included pref_item_name_phone layout, not a view; the include's own
   * views are reached through its fields.
   */
  @NonNull
  public final PrefItemNamePhoneBinding itemNamePhone;

  @NonNull
  public final CardView post;

  @NonNull
  public final AppCompatCheckBox prefMessage;

  @NonNull
  public final AppCompatCheckBox safe;

  @NonNull
  public final ImageButton webSite;

  /**
   * Arguments arrive in the same order as the fields, and the concrete subclass picks each one
   * from its slot in the mapped array.
   */
  public FragmentJanpiBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatCheckBox atHome, AppCompatCheckBox atShelter, AppCompatCheckBox damage,
      PrefItemNamePhoneBinding itemNamePhone, CardView post, AppCompatCheckBox prefMessage,
      AppCompatCheckBox safe, ImageButton webSite) {
    super(_bindingComponent, _root, _localFieldCount);
    this.atHome = atHome;
    this.atShelter = atShelter;
    this.damage = damage;
    this.itemNamePhone = itemNamePhone;
    this.post = post;
    this.prefMessage = prefMessage;
    this.safe = safe;
    this.webSite = webSite;
  }

  @NonNull
  public static FragmentJanpiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. With attachToRoot true, the new root is also added to
    // the given parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentJanpiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentJanpiBinding>inflateInternal(inflater, R.layout.fragment_janpi, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentJanpiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentJanpiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root layout params are not applied and the caller must
    // attach the view.
    return ViewDataBinding.<FragmentJanpiBinding>inflateInternal(inflater, R.layout.fragment_janpi, null, false, component);
  }

  public static FragmentJanpiBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentJanpiBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Use this for an already inflated view of fragment_janpi; the returned binding is cast to
    // this type.
    return (FragmentJanpiBinding)bind(component, view, R.layout.fragment_janpi);
  }
}
