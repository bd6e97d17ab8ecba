package androidx.databinding;

// Stand-in for data binding's generated DataBindingComponent: the app declares no binding adapters.
public interface DataBindingComponent {
}
