/*
 * Process-wide holder: a lazily created singleton that keeps a Context, plus static fields that
 * screens read and write directly, namely the training motion list and the guest name and result.
 */
package com.bravimex.accl.bodykey.base;

import android.content.Context;

import com.bravimex.accl.bodykey.ui.easytraining.dao.EasyTrainingVO;

import java.util.ArrayList;

public class BaseDataShareUtils {

    private static BaseDataShareUtils _shared = null;
    private Context _context = null;
    public static ArrayList<EasyTrainingVO> MOTION_LIST = null;

    public static String INBODY_GUEST_NAME = "";
    public static String INBODY_GUEST_RESULT = "";

    public static BaseDataShareUtils shared() {
        synchronized (BaseDataShareUtils.class) {
            if (_shared == null) {
                _shared = new BaseDataShareUtils();
            }
        }
        return _shared;
    }

    /**
     * Returns the singleton rather than this, so shared().init(ctx) can be chained. getContext
     * returns null until init runs.
     */
    public BaseDataShareUtils init(Context context) {
        _context = context;
        return _shared;
    }

    public Context getContext() {
        return _context;
    }
}
