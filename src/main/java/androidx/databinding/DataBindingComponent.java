package androidx.databinding;

/**
 * Supplies instances of binding adapters. The app declares no instance binding adapters, so it
 * has no getters.
 */
public interface DataBindingComponent {
}
