/*
 * Concrete janpi binding that maps ten slots from the inflated tree, adopts the included
 * pref_item_name_phone binding and keeps a dirty-flag word with two bits. invalidateAll sets bit
 * 0x2 and forwards to the include. onChangeItemNamePhone sets bit 0x1 when the include reports a
 * whole-object change. executeBindings clears the word and then flushes the include. Lifecycle
 * owner and pending-binding checks are forwarded to itemNamePhone as well.
 */
package jp.ne.gallenor.bousai.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import jp.ne.gallenor.bousai.BR;
import jp.ne.gallenor.bousai.R;

public class FragmentJanpiBindingImpl extends FragmentJanpiBinding {

  @Nullable
  public static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  public static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(10);
    // The include lives in the container at slot 1, and its binding is stored in slot 2.
    sIncludes.setIncludes(1, 
            new String[] {"pref_item_name_phone"},
            new int[] {2},
            new int[] {R.layout.pref_item_name_phone});
    sViewsWithIds = new SparseIntArray();
    // Slots 3 to 9 hold the id-mapped views. With the root, the container and the include, that
    // makes the 10 passed to mapBindings.
    sViewsWithIds.put(R.id.web_site, 3);
    sViewsWithIds.put(R.id.safe, 4);
    sViewsWithIds.put(R.id.damage, 5);
    sViewsWithIds.put(R.id.at_home, 6);
    sViewsWithIds.put(R.id.at_shelter, 7);
    sViewsWithIds.put(R.id.pref_message, 8);
    sViewsWithIds.put(R.id.post, 9);
  }
  @NonNull
  public final LinearLayout mboundView0;
  @NonNull
  public final LinearLayout mboundView1;

  public FragmentJanpiBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  public FragmentJanpiBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // One local field is reserved: observed field 0 is itemNamePhone, which case 0 in
    // onFieldChange matches.
    super(bindingComponent, root, 1
        , (AppCompatCheckBox) bindings[6]
        , (AppCompatCheckBox) bindings[7]
        , (AppCompatCheckBox) bindings[5]
        , (PrefItemNamePhoneBinding) bindings[2]
        , (CardView) bindings[9]
        , (AppCompatCheckBox) bindings[8]
        , (AppCompatCheckBox) bindings[4]
        , (ImageButton) bindings[3]
        );
    // Makes this binding the container, so a rebind that the include requests is routed through
    // this binding.
    setContainedBinding(this.itemNamePhone);
    this.mboundView0 = (LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.mboundView1 = (LinearLayout) bindings[1];
    this.mboundView1.setTag(null);
    setRootTag(root);
    // Marking everything dirty comes last, after every field is set, because invalidateAll touches
    // itemNamePhone.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 0x2 means a full refresh; bit 0x1 is reserved for changes in the include.
        mDirtyFlags = 0x2L;
    }
    itemNamePhone.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Checked after this binding's own flags, so work pending only in the include still counts.
    if (itemNamePhone.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // No variables exist to set, so any id yields true.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    itemNamePhone.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeItemNamePhone((PrefItemNamePhoneBinding) object, fieldId);
    }
    return false;
  }
  /**
   * Reacts only to BR._all by setting bit 0x1 and returning true so a rebind follows; any other
   * field id returns false.
   */
  public final boolean onChangeItemNamePhone(PrefItemNamePhoneBinding ItemNamePhone, int fieldId) {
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
    // Flushes the include in the same pass, after the flags were cleared under the lock.
    executeBindingsOn(itemNamePhone);
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
  
}
