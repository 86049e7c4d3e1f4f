package androidx.databinding;

/**
 * The binding component that the data binding compiler generates for an app. This app declares no
 * BindingAdapter that needs an instance, so it holds no getters.
 */
public interface DataBindingComponent {
}
