/*
 * Holds one private, empty showMessage method and no state.
 */
package com.bravimex.accl.bodykey;

import android.content.Context;
import android.content.Intent;

public class GCMIntentService {
    private void showMessage(Context context, Intent intent) {
    }
}
