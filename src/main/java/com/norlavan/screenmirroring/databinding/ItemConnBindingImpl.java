/*
 * Binds the item_conn layout, whose root is a single TextView, to the connIp field of a
 * ConnViewModel. Dirty bit 0x2 comes from setVm, 0x1 from a change in the observed connIp field
 * and 0x4 from invalidateAll; any of them makes executeBindings reread vm.connIp, move the slot 0
 * listener onto that field and write its current value as the view's text. The listener is
 * attached in executeBindings, not in setVm, so changes to a field are observed only after a
 * binding pass has run for its model.
 */
package com.norlavan.screenmirroring.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.norlavan.screenmirroring.BR;

public class ItemConnBindingImpl extends ItemConnBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final TextView mboundView0;
    // dirty flags
    private long mDirtyFlags = -1L;

    public ItemConnBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // One slot and no id map: the only bound view is the root itself, at index 0.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
    }
    private ItemConnBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (TextView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 lies inside the 0x7 mask, so a full invalidation rewrites the text.
                mDirtyFlags = 0x4L;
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
        boolean variableSet = true;
        if (BR.vm == variableId) {
            setVm((com.norlavan.screenmirroring.main.viewModel.ConnViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setVm(@Nullable com.norlavan.screenmirroring.main.viewModel.ConnViewModel Vm) {
        // Registers no listener here; that happens in the next executeBindings, which reads connIp
        // from this model.
        this.mVm = Vm;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // Slot 0 is the connIp field registered in executeBindings.
            case 0 :
                return onChangeVmConnIp((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeVmConnIp(androidx.databinding.ObservableField<java.lang.String> VmConnIp, int fieldId) {
        // ObservableField reports a new value with field id BR._all.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String vmConnIpGet = null;
        com.norlavan.screenmirroring.main.viewModel.ConnViewModel vm = mVm;
        androidx.databinding.ObservableField<java.lang.String> vmConnIp = null;

        // All three bits share one mask, so any change rereads vm.connIp and rewrites the text.
        if ((dirtyFlags & 0x7L) != 0) {



                if (vm != null) {
                    // read vm.connIp
                    vmConnIp = vm.connIp;
                }
                // Registering on every pass keeps the listener on the field of the current model;
                // with a null model or a null field, slot 0 is left without a listener.
                updateRegistration(0, vmConnIp);


                // A null model or null field leaves vmConnIpGet null, and the text is then set
                // with that null.
                if (vmConnIp != null) {
                    // read vm.connIp.get()
                    vmConnIpGet = vmConnIp.get();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView0, vmConnIpGet);
        }
    }
}
