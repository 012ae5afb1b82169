/*
 * Exposes the views of the fragment_family_mail layout: a title field, a meeting-place checkbox
 * with a radio group of places and a free-text "other" input, a second radio group, and a send
 * card with its label. It also exposes an embedded binding for the pref_item_message include.
 * Every static inflate and bind factory ends in ViewDataBinding with this layout id, which creates
 * the concrete subclass and hands the located views to the constructor. All fields are final and
 * non-null, so callers read widget state directly without view lookups.
 */
package jp.ne.gallenor.bousai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputLayout;

import jp.ne.gallenor.bousai.R;

public abstract class FragmentFamilyMailBinding extends ViewDataBinding {
  /**
   * This is a nested binding rather than a view, because the layout includes pref_item_message;
   * the views inside that include are reached through its own fields.
   */
  @NonNull
  public final PrefItemMessageBinding itemMessage;

  @NonNull
  public final AppCompatEditText mailTitle;

  @NonNull
  public final RadioGroup meetingPlaceAction;

  @NonNull
  public final AppCompatCheckBox meetingPlaceEnable;

  @NonNull
  public final AppCompatRadioButton meetingPlaceHere;

  @NonNull
  public final AppCompatRadioButton meetingPlaceHome;

  @NonNull
  public final AppCompatRadioButton meetingPlaceOther;

  /**
   * This layout wraps meetingPlaceOtherText below. The entered text is read from the edit text,
   * not from this layout.
   */
  @NonNull
  public final TextInputLayout meetingPlaceOtherLayout;

  @NonNull
  public final AppCompatEditText meetingPlaceOtherText;

  @NonNull
  public final AppCompatRadioButton meetingPlacePrep;

  @NonNull
  public final AppCompatRadioButton meetingPlaceSchool;

  /**
   * This group is distinct from meetingPlaceAction. A RadioGroup only makes its own child buttons
   * mutually exclusive, so each group keeps its own checked button.
   */
  @NonNull
  public final RadioGroup meetingPlaceSelect;

  /**
   * The send control is a CardView, and its caption is held separately in sendText.
   */
  @NonNull
  public final CardView send;

  @NonNull
  public final TextView sendText;

  @NonNull
  public final AppCompatRadioButton stay;

  /**
   * The long parameter list matches the field order one to one. The concrete subclass supplies
   * each argument from the array filled while scanning the inflated tree.
   */
  public FragmentFamilyMailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PrefItemMessageBinding itemMessage, AppCompatEditText mailTitle,
      RadioGroup meetingPlaceAction, AppCompatCheckBox meetingPlaceEnable,
      AppCompatRadioButton meetingPlaceHere, AppCompatRadioButton meetingPlaceHome,
      AppCompatRadioButton meetingPlaceOther, TextInputLayout meetingPlaceOtherLayout,
      AppCompatEditText meetingPlaceOtherText, AppCompatRadioButton meetingPlacePrep,
      AppCompatRadioButton meetingPlaceSchool, RadioGroup meetingPlaceSelect, CardView send,
      TextView sendText, AppCompatRadioButton stay) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemMessage = itemMessage;
    this.mailTitle = mailTitle;
    this.meetingPlaceAction = meetingPlaceAction;
    this.meetingPlaceEnable = meetingPlaceEnable;
    this.meetingPlaceHere = meetingPlaceHere;
    this.meetingPlaceHome = meetingPlaceHome;
    this.meetingPlaceOther = meetingPlaceOther;
    this.meetingPlaceOtherLayout = meetingPlaceOtherLayout;
    this.meetingPlaceOtherText = meetingPlaceOtherText;
    this.meetingPlacePrep = meetingPlacePrep;
    this.meetingPlaceSchool = meetingPlaceSchool;
    this.meetingPlaceSelect = meetingPlaceSelect;
    this.send = send;
    this.sendText = sendText;
    this.stay = stay;
  }

  @NonNull
  public static FragmentFamilyMailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentFamilyMailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // This follows the same path as the other overloads: all of them resolve to inflateInternal
    // with this layout id.
    return ViewDataBinding.<FragmentFamilyMailBinding>inflateInternal(inflater, R.layout.fragment_family_mail, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentFamilyMailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentFamilyMailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, the returned root has no parent, and the caller must add
    // it.
    return ViewDataBinding.<FragmentFamilyMailBinding>inflateInternal(inflater, R.layout.fragment_family_mail, null, false, component);
  }

  public static FragmentFamilyMailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentFamilyMailBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Use this when the layout was inflated elsewhere; the cast relies on the view coming from
    // fragment_family_mail.
    return (FragmentFamilyMailBinding)bind(component, view, R.layout.fragment_family_mail);
  }
}
