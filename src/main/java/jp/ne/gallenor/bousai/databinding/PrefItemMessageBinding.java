/*
 * Declares the single typed field of the template message binding. The Impl subclass finds the
 * AppCompatEditText by id and passes it to the constructor, which stores it.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;

/**
 * Typed holder for pref_item_message, the template message field. fragment_family_mail
 * includes it as itemMessage.
 */
public abstract class PrefItemMessageBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText message;

  public PrefItemMessageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText message) {
    // The Impl passes 0 observed fields, as nothing is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.message = message;
  }
}
