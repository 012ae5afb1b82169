/*
 * Concrete binding for pref_item_name_phone. It has no variables or expressions, so it only wires
 * views. sViewsWithIds assigns each id a slot in the array that mapBindings fills: slot 0 is the
 * root LinearLayout and slots 1 to 8 are the named views. The two-argument constructor builds that
 * array and passes it to the array constructor, which hands the views to the parent in its own
 * parameter order. The dirty flags are the only state. invalidateAll sets them and schedules a
 * rebind, and executeBindings clears them without touching any view.
 */
package jp.ne.gallenor.bousai.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import jp.ne.gallenor.bousai.R;

public class PrefItemNamePhoneBindingImpl extends PrefItemNamePhoneBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        // Each value is an index into the bindings array, and 8 is the largest. A new id needs the
        // next free index and a larger size in the mapBindings call.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.family_name, 1);
        sViewsWithIds.put(R.id.name, 2);
        sViewsWithIds.put(R.id.family_name_kana, 3);
        sViewsWithIds.put(R.id.name_kana, 4);
        sViewsWithIds.put(R.id.phone, 5);
        sViewsWithIds.put(R.id.location, 6);
        sViewsWithIds.put(R.id.location_text, 7);
        sViewsWithIds.put(R.id.location_town, 8);
    }
    // views
    @NonNull
    public final LinearLayout mboundView0;

    public PrefItemNamePhoneBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 9 is the root plus the eight mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public PrefItemNamePhoneBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slots are not in parameter order. For example, name sits in slot 2 but is the sixth
        // view argument, and phone sits in slot 5 but is the last.
        super(bindingComponent, root, 0
            , (AppCompatEditText) bindings[1]
            , (AppCompatEditText) bindings[3]
            , (CardView) bindings[6]
            , (TextView) bindings[7]
            , (AppCompatEditText) bindings[8]
            , (AppCompatEditText) bindings[2]
            , (AppCompatEditText) bindings[4]
            , (AppCompatEditText) bindings[5]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root's tag, and setRootTag then stores this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and requests the first executeBindings, which just resets the flags.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flags are written and read under this binding's lock so that a rebind on another
        // thread sees a consistent value.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for any variable id and stores nothing.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
