/*
 * Data-binding class for the pref_item_name_phone layout. It holds final references to the eight
 * views that have ids: edit texts for the names, their kana, the phone and the town, plus a card
 * and its text. The constructor sets each reference exactly once. Every static bind and inflate
 * entry point ends in ViewDataBinding.bind or inflateInternal with this layout's id, and the
 * overloads without a component pass DataBindingUtil's default component. The result is cast to
 * this type, so the view or inflater must produce this layout.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import jp.ne.gallenor.bousai.R;

public abstract class PrefItemNamePhoneBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText familyName;

  @NonNull
  public final AppCompatEditText familyNameKana;

  @NonNull
  public final CardView location;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final AppCompatEditText locationTown;

  @NonNull
  public final AppCompatEditText name;

  @NonNull
  public final AppCompatEditText nameKana;

  @NonNull
  public final AppCompatEditText phone;

  /**
   * The subclass passes a _localFieldCount of 0 because it observes no fields, and it passes the
   * views in this parameter order, not in their slot order.
   */
  public PrefItemNamePhoneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText familyName, AppCompatEditText familyNameKana, CardView location,
      TextView locationText, AppCompatEditText locationTown, AppCompatEditText name,
      AppCompatEditText nameKana, AppCompatEditText phone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.familyName = familyName;
    this.familyNameKana = familyNameKana;
    this.location = location;
    this.locationText = locationText;
    this.locationTown = locationTown;
    this.name = name;
    this.nameKana = nameKana;
    this.phone = phone;
  }

  public static PrefItemNamePhoneBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PrefItemNamePhoneBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated pref_item_name_phone layout. The framework then
    // returns the binding already tagged on it or creates one.
    return (PrefItemNamePhoneBinding)bind(component, view, R.layout.pref_item_name_phone);
  }

  @NonNull
  public static PrefItemNamePhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static PrefItemNamePhoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PrefItemNamePhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return (PrefItemNamePhoneBinding)inflateInternal(inflater, R.layout.pref_item_name_phone, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static PrefItemNamePhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false leaves the view detached, so the caller must add it to a
    // parent.
    return (PrefItemNamePhoneBinding)inflateInternal(inflater, R.layout.pref_item_name_phone, null, false, component);
  }
}
