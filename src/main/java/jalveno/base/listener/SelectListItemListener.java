package jalveno.base.listener;

/**
 * Reports a choice made in a list row or a popup: by position, or by a text (a value, a button
 * direction, a URL). A caller overrides the form it uses.
 */
public interface SelectListItemListener {
    default void onSelectItem(int position) {
    }

    default void onSelectItem(String value) {
    }
}
