package androidx.databinding;

import android.view.View;

// Stand-in for data binding's DataBinderMapper: maps a layout id to its generated binding.
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);
}
