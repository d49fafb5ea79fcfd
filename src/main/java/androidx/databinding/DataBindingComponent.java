package androidx.databinding;

/**
 * The binding component that ViewDataBinding and the mappers pass around. The app declares no
 * instance binding adapters, so the component has no getters.
 */
public interface DataBindingComponent {
}
