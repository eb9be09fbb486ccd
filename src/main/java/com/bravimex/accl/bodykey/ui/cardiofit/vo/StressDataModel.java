/*
 * Response holder for heart-rate-variability data: raw HRV records, calculated measurement
 * records, and min and max ranges for RMSSD, HF, LF and the LF/HF ratio, all kept as strings.
 */
package com.bravimex.accl.bodykey.ui.cardiofit.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class StressDataModel  implements Serializable {
    public Boolean IsSuccess;
    public String ErrorMsg;
    public Data Data;

    /**
     * Data and MeasureRawData are inner classes, so each instance is tied to an enclosing
     * StressDataModel. RawData is static and stands alone.
     */
    public class Data{
        //HRV
        public ArrayList<RawData> RawData;
        //HRV 計算資料
        public ArrayList<MeasureRawData> MeasureRawData;
        /**
         * Each Min and Max pair gives a range for one metric. They are strings, so callers must
         * parse them before comparing.
         */
        public String RMSSD_Min;
        public String RMSSD_Max;
        public String HF_Min;
        public String HF_Max;
        public String LF_Min;
        public String LF_Max;
        public String LFHF_Min;
        public String LFHF_Max;
        public String HF;
        public String LF;
        public String UID;
    }

    public static class RawData{
        //日期
        public String Date;
        //時間
        public String Hour;
        // 平均心率
        public String MEANBPM;
        //心跳正負偏差
        public String SDNN;
        //連續相鄰 RR 差值平方平均後的開根號。
        public String RMSSD;
        //低頻
        public String LF;
        //高頻
        public String HF;
        public String VFL;
        public String UID;
    }

    public class MeasureRawData{
        //日期
        public String Datatimes;
        // 平均心率
        public String MEANBPM;
        //心跳正負偏差
        public String SDNN;
        //連續相鄰 RR 差值平方平均後的開根號。
        public String RMSSD;
        //低頻
        public String LF;
        //高頻
        public String HF;
        //低頻比高頻
        public String LFHF;
        public String VFL;
        public String UID;
    }
}
