/*
 * Response holder for one exercise with an average BPM, a fat-burn rate and heart-rate entries
 * made of hour, minute and HRM strings.
 */
package com.bravimex.accl.bodykey.ui.cardiofit.vo;

import java.util.ArrayList;

public class ExerciseHeartRateModel3 {
    public Boolean IsSuccess;
    public String ErrorMsg;
    public Data Data;

    public class Data {
        public String BPM_AVG;
        public String FatburnRate;
        public ArrayList<HRValueObject> HRValue;
    }

    public class HRValueObject{
        public String Hour;
        public String Minute;
        public String HRM;

    }
}
