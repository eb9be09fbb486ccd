/*
 * Response holder for heart-rate data: summary values, six zone limits, heart-rate records and
 * step records, all kept as strings. Every nested type is static and Serializable, so a whole
 * model can go through Java serialization.
 */
package com.bravimex.accl.bodykey.ui.cardiofit.vo;

import java.io.Serializable;
import java.util.ArrayList;

public class HeartBeatModel implements Serializable {
    public Boolean IsSuccess;
    public String ErrorMsg;
    public Data Data;

    public static class Data implements Serializable {
        //最低心跳
        public String HeartBeatMin;
        //最高心跳
        public String HeartBeatMax;
        //最新心跳
        public String HeartBeatLast;
        // 30~50%Hr Zone
        public String HeartBeatP50Bpm;
        // 50~60%Hr Zone
        public String HeartBeatP60Bpm;
        // 60~70%Hr Zone
        public String HeartBeatP70Bpm;
        // 70~80%Hr Zone
        public String HeartBeatP80Bpm;
        /**
         * GradientGraph2 and GradientGraph3 parse all six limits with Float.parseFloat, so each
         * must be a number string when the model is passed to setData.
         */
        public String HeartBeatP90Bpm;
        public String HeartBeatP100Bpm;
        //心率資料
        public ArrayList<RawData> RawData;
        //步數資料
        public ArrayList<StepRawData> StepRawData;

        public String HeartBeatPercent;

        public String MaxStep;
    }

    public static class StepRawData implements Serializable {
        //日期
        public String Day;
        //時間
        public String Time;
        //分鐘
        public String Minute;
        //走
        public String Walk;
        //跑
        public String Run;
    }

    public static class RawData implements Serializable {
        //日期
        public String Date;
        //時間
        public String Hour;
        //UID
        public String UID;
        //心率資料
        public String HRM;

    }
}
