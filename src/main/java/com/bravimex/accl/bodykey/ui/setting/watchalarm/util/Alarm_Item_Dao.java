package com.bravimex.accl.bodykey.ui.setting.watchalarm.util;

import java.io.Serializable;

/**
 * One watch time alarm as it is kept in the "alarm" database: time is minutes since midnight,
 * cycle the repeat interval in minutes, count how many times it rings, days Sunday..Saturday.
 */
public class Alarm_Item_Dao implements Serializable {
    public int id;
    public String name = "";
    public String time = "0";
    public String cycle = "0";
    public String count = "0";
    public String vibration = "";
    public boolean[] days = new boolean[7];
    public boolean isEnabled;
}
