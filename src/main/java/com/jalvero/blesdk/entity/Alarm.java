/*
 * Holds one alarm slot as a plain value object: MsgSdk.getAlarmListWithCompletion builds one per
 * record it parses from the watch, and MsgSdk.setAlarms hands a list of them to
 * CommandBuilder.buildAlarms.
 */
package com.jalvero.blesdk.entity;

import java.util.ArrayList;

/**
 * One of the watch's alarm slots (index 1 to 5). The days are bits as in Sedentary.
 */
public class Alarm {
    /**
     * Fixed at construction; the parser takes it from the record's index byte, so it has no
     * setter.
     */
    private int index;
    private boolean enabled;
    private int startHour;
    private int startMin;
    /**
     * Day bit values such as [1, 4]; setCycle swaps null for an empty list, and getCycle hands out
     * this live list, so edits made through it change the alarm.
     */
    private ArrayList<Integer> cycle = new ArrayList<>();
    private String title;
    /**
     * The parser reads the interval and the repeat count from a single byte each, so parsed values
     * lie in 0 to 255.
     */
    private int interval;
    private int repeatTimes;

    public Alarm(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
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

    public ArrayList<Integer> getCycle() {
        return cycle;
    }

    public void setCycle(ArrayList<Integer> cycle) {
        this.cycle = cycle == null ? new ArrayList<Integer>() : cycle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getRepeatTimes() {
        return repeatTimes;
    }

    public void setRepeatTimes(int repeatTimes) {
        this.repeatTimes = repeatTimes;
    }

    @Override
    public String toString() {
        return "Alarm{index=" + index + ", enabled=" + enabled + ", time=" + startHour + ":" + startMin + ", cycle=" + cycle
                + ", title=" + title + ", interval=" + interval + ", repeatTimes=" + repeatTimes + "}";
    }
}
