// Stands in for the Android data-binding runtime: the component handed to bindings (this app's adapters are all static).
package android.databinding;

public interface DataBindingComponent {
}
