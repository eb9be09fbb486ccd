/*
 * Reports whether the device can connect, by passing the context it keeps to the shared network
 * check.
 */
package jalveno.base.utils;

import jalveno.base.network.ClsNetworkCheck;

import android.content.Context;

/** Tells whether the device is connected to the internet. */
public class ConnectionDetector {
    private final Context mContext;

    public ConnectionDetector(Context context) {
        // Prefers the application context, so keeping a detector does not keep a screen alive; it
        // falls back to the given context when there is no application context.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isConnectingToInternet() {
        return ClsNetworkCheck.isConnectable(mContext);
    }
}
