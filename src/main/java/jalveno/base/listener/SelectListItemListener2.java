package jalveno.base.listener;

/** What a list row tells its screen: chosen (by position), deleted (position as text), switched. */
public interface SelectListItemListener2 {
    void onSelectItem(int pos);

    void onSelectItem(String pos);

    void onSelectItem2(int pos);
}
