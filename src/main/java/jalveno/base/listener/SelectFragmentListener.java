package jalveno.base.listener;

/** Told when a fragment of a paged screen is chosen. */
public interface SelectFragmentListener {
}
