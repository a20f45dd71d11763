/*
 * A plain holder. FitnessSyncClient uses startTime and endTime as a Google Fit session's bounds,
 * puts count in the session description, and advances its sync time from startTime. toString lists
 * all three fields.
 */
package com.seltavio.squats.entity;

/**
 * One logged workout: start and end in epoch milliseconds, and the number done.
 */
public class Workout {

    private long startTime;
    private long endTime;
    private int count;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        return "Workout{startTime=" + startTime + ", endTime=" + endTime + ", count=" + count + "}";
    }
}
