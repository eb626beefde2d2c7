// Stand-in for android.databinding.DataBindingComponent, which the data binding compiler writes
// for each app: no generated class here calls a getter on it.
package android.databinding;

public interface DataBindingComponent {
}
