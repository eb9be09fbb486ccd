/*
 * Callback for reporting a selected row's position together with its view.
 */
package jalveno.challenge.ui.inbitation;

import android.view.View;

public interface SetItemClickListner {
    public void onSelectItem(int position, View view);
}
