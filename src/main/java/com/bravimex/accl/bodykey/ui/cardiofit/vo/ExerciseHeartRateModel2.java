/*
 * Response holder with a success flag, an error message, a list of exercise sessions whose date,
 * times and minutes stay as strings, and today's average.
 */
package com.bravimex.accl.bodykey.ui.cardiofit.vo;

import java.util.ArrayList;

public class ExerciseHeartRateModel2 {
    public Boolean IsSuccess;
    public String ErrorMsg;
    public Data Data;

    public class Data {
        public ArrayList<DataObject> HRList;
        public String TodayAvg;
    }

    public class DataObject{
        public String Datetimes;
        public String StartTime;
        public String EndTime;
        public String Minute;
    }
}
