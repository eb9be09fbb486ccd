/*
 * Gson response shape for getTrainingData in Http: a success flag, an error message and a list of
 * exercise records. Every record value, numeric ones included, is kept as a string, and a missing
 * key leaves its field null, so callers must parse and null-check before use.
 */
package com.bravimex.accl.bodykey.core.model;

import java.util.ArrayList;

public class TrainningDataModel {

    public String ErrorMsg;
    public Boolean IsSuccess;
    public ArrayList<Data> Data;

    public static class Data {
        public String UID;
        public String ExeDate;
        public String ExeKcal;
        public String ExeCode;
        public String ExeRecordType;
        public String ExeCount;
        public String ExeSet;
        public String ExeTargetsValue;
        public String ExeDefaultValue;
        public String ExeTime;
        public String ExeWeight150;
        public String ExeWeight100;
        public String ExeWeight50;
        public String ExeFactorUnit;
        public String ExeCategory;
        public String ExeName;
        public String ExeKcalFactor;
        public String ExeOrder;
        public String UnitFactor;
    }
}
