package androidx.databinding;

import android.view.View;

import com.norlavan.screenmirroring.DataBinderMapperImpl;

// Stand-in for data binding's DataBindingUtil: binds views through the app's generated mapper.
public class DataBindingUtil {
    private static final DataBinderMapper sMapper = new DataBinderMapperImpl();

    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends ViewDataBinding> T bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        return (T) sMapper.getDataBinder(bindingComponent, root, layoutId);
    }
}
