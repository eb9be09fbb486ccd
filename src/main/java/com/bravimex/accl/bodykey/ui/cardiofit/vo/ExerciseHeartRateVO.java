/*
 * Plain holder that joins one session's minutes, fat-burn rate, average and heart-rate strings
 * with six numeric zone limits, an isOpen flag that starts false, and its date and times.
 */
package com.bravimex.accl.bodykey.ui.cardiofit.vo;

import java.util.ArrayList;

public class ExerciseHeartRateVO {
    public String Minute;
    public String FatburnRate;
    public String BPMAVG;
    public ArrayList<String> HRValue;
    public float BPM_50;
    public float BPM_60;
    public float BPM_70;
    public float BPM_80;
    public float BPM_90;
    public float BPM_100;
    public boolean isOpen = false;
    public String Datetimes;
    public String StartTime;
    public String EndTime;

    public ExerciseHeartRateVO(){

    }


}
