/*
 * Carries the daily step, calorie, distance and duration targets to the watch through
 * MsgSdk.setGoal and back from MsgSdk.getGoalWithCompletion, whose parser sets only the fields
 * whose tags it finds.
 */
package com.jalvero.blesdk.entity;

/**
 * The daily goal on the watch. A negative value leaves that field out of the command.
 */
public class Goal {
    /**
     * A field the watch's answer lacks stays at -1.
     */
    private int step = -1;
    private int calorie = -1;
    private int distance = -1;
    private int duration = -1;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "Goal{step=" + step + ", calorie=" + calorie + ", distance=" + distance + ", duration=" + duration + "}";
    }
}
