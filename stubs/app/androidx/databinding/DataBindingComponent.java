/*
 * Stand-in for androidx.databinding.DataBindingComponent, which the data-binding compiler
 * generates into an app and no library ships. The app binds no adapters, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
