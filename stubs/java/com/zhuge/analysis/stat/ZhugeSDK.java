/*
 * Stand-in for the Zhuge analytics SDK, which can't be had here: it keeps the events it is given
 * in memory (nothing is sent anywhere).
 */
package com.zhuge.analysis.stat;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ZhugeSDK {
    private static final ZhugeSDK instance = new ZhugeSDK();
    private final List<String> events = new ArrayList<>();
    private String userId;

    public static ZhugeSDK getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public synchronized void track(Context context, String event, JSONObject properties) {
        events.add(event);
    }

    public void identify(Context context, String id, JSONObject properties) {
        userId = id;
    }
}
