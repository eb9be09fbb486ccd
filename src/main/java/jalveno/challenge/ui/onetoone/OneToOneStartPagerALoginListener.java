/*
 * Passes list-selection callbacks to the start page that owns this listener: a numeric selection
 * starts that page's login request, and a string selection is ignored.
 */
package jalveno.challenge.ui.onetoone;

import jalveno.base.listener.SelectListItemListener;

class OneToOneStartPagerALoginListener implements SelectListItemListener {
    final OneToOne_Start_Pager_A_View owner;

    OneToOneStartPagerALoginListener(OneToOne_Start_Pager_A_View view) {
        owner = view;
    }

    @Override
    public void onSelectItem(int p) {
        owner.requestBravimexLogin();
    }

    @Override
    public void onSelectItem(String result) {
    }
}
