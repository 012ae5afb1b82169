/*
 * Concrete family-mail binding that maps seventeen slots from the inflated tree, adopts the
 * included pref_item_message binding and tracks two dirty bits. invalidateAll sets bit 0x2, and
 * onChangeItemMessage sets bit 0x1 when the include reports a whole-object change. executeBindings
 * clears both bits and then runs the include's pending work. invalidateAll, hasPendingBindings and
 * setLifecycleOwner each forward to itemMessage too, so parent and child stay in step.
 */
package jp.ne.gallenor.bousai.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.textfield.TextInputLayout;

import jp.ne.gallenor.bousai.BR;
import jp.ne.gallenor.bousai.R;

public class FragmentFamilyMailBindingImpl extends FragmentFamilyMailBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(17);
    // The include sits inside the view at slot 1 (the inner container), and its binding lands in
    // slot 2, which the constructor casts to PrefItemMessageBinding.
    sIncludes.setIncludes(1, 
            new String[] {"pref_item_message"},
            new int[] {2},
            new int[] {R.layout.pref_item_message});
    sViewsWithIds = new SparseIntArray();
    // Id-mapped views take slots 3 through 16. Slots 0 and 1 are the two containers without id
    // entries, and slot 2 is the include, making 17 in all.
    sViewsWithIds.put(R.id.mail_title, 3);
    sViewsWithIds.put(R.id.meeting_place_enable, 4);
    sViewsWithIds.put(R.id.meeting_place_select, 5);
    sViewsWithIds.put(R.id.meeting_place_here, 6);
    sViewsWithIds.put(R.id.meeting_place_prep, 7);
    sViewsWithIds.put(R.id.meeting_place_home, 8);
    sViewsWithIds.put(R.id.meeting_place_school, 9);
    sViewsWithIds.put(R.id.meeting_place_other, 10);
    sViewsWithIds.put(R.id.meeting_place_other_layout, 11);
    sViewsWithIds.put(R.id.meeting_place_other_text, 12);
    sViewsWithIds.put(R.id.meeting_place_action, 13);
    sViewsWithIds.put(R.id.stay, 14);
    sViewsWithIds.put(R.id.send, 15);
    sViewsWithIds.put(R.id.send_text, 16);
  }
  /**
   * Slot 0 is the root and slot 1 is the container that holds the include; neither has an id entry
   * above.
   */
  @NonNull
  public final LinearLayout mboundView0;
  @NonNull
  public final LinearLayout mboundView1;

  public FragmentFamilyMailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  public FragmentFamilyMailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 reserves one observed-field slot, local field 0, which is the included binding and is
    // the value onFieldChange switches on.
    super(bindingComponent, root, 1
        , (PrefItemMessageBinding) bindings[2]
        , (AppCompatEditText) bindings[3]
        , (RadioGroup) bindings[13]
        , (AppCompatCheckBox) bindings[4]
        , (AppCompatRadioButton) bindings[6]
        , (AppCompatRadioButton) bindings[8]
        , (AppCompatRadioButton) bindings[10]
        , (TextInputLayout) bindings[11]
        , (AppCompatEditText) bindings[12]
        , (AppCompatRadioButton) bindings[7]
        , (AppCompatRadioButton) bindings[9]
        , (RadioGroup) bindings[5]
        , (CardView) bindings[15]
        , (TextView) bindings[16]
        , (AppCompatRadioButton) bindings[14]
        );
    // Makes this binding the container of itemMessage, so a rebind that the include requests is
    // routed through this binding.
    setContainedBinding(this.itemMessage);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2 is the invalidate-all bit; 0x1 is left for changes reported by the include.
        mDirtyFlags = 0x2L;
    }
    // The include is invalidated too, so a full refresh reaches its views; its rebind request goes
    // through this binding as the container.
    itemMessage.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Pending work may sit only in the include, for example after only the include was
    // invalidated, so the child is checked once this binding's own flags are clear.
    if (itemMessage.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Nothing is stored; true is returned for any id.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passed down so the include observes with the same owner as this binding.
    itemMessage.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeItemMessage((PrefItemMessageBinding) object, fieldId);
    }
    return false;
  }
  /**
   * Only a whole-object change sets bit 0x1 and asks for a rebind. A change to a single property
   * returns false and leaves the flags unchanged.
   */
  public final boolean onChangeItemMessage(PrefItemMessageBinding ItemMessage, int fieldId) {
    // field id 0 means every property of the included binding changed
    if (fieldId == BR._all) {
      synchronized(this) {
              mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
    // Runs after the flags are cleared, so the include's pending bindings execute in the same
    // pass.
    executeBindingsOn(itemMessage);
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
  
}
