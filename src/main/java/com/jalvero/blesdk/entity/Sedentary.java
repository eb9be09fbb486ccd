/*
 * Holds the move reminder settings that MsgSdk.setSedentaryReminder sends and that
 * MsgSdk.getSedentaryReminder rebuilds from tagged fields, setting only the ones present.
 */
package com.jalvero.blesdk.entity;

import java.util.ArrayList;

/**
 * The sedentary ("move") reminder: on/off, the interval in minutes, the active time window and the
 * days, each day one bit (1 = Monday ... 64 = Sunday).
 */
public class Sedentary {
    private boolean enabled;
    /**
     * The parser reads this from one byte, so a parsed interval is 0 to 255; a field missing from
     * the answer stays 0, as do the other ints.
     */
    private int interval;
    /**
     * In the watch's answer, the window's start and its end each come as an hour byte followed by
     * a minute byte.
     */
    private int startHour;
    private int startMin;
    private int endHour;
    private int endMin;
    /**
     * For example, bits 0x41 give [1, 64], Monday and Sunday; setCycle turns null into an empty
     * list, and getCycle returns the live list.
     */
    private ArrayList<Integer> cycle = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getStartHour() {
        return startHour;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public int getStartMin() {
        return startMin;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public int getEndHour() {
        return endHour;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public int getEndMin() {
        return endMin;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public ArrayList<Integer> getCycle() {
        return cycle;
    }

    public void setCycle(ArrayList<Integer> cycle) {
        this.cycle = cycle == null ? new ArrayList<Integer>() : cycle;
    }

    @Override
    public String toString() {
        return "Sedentary{enabled=" + enabled + ", interval=" + interval + ", start=" + startHour + ":" + startMin
                + ", end=" + endHour + ":" + endMin + ", cycle=" + cycle + "}";
    }
}
