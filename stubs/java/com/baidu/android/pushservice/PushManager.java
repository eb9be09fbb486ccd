/*
 * Stand-in for the Baidu push SDK, which can't be had here: starting it does nothing, and no push
 * messages ever arrive.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
