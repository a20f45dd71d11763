/*
 * A plain mutable holder. Each field has a getter and setter that do no checks, so the ints start
 * at 0 and which starts as null until set. year, month and day together give the row's date.
 */
package com.seltavio.squats;

/**
 * One row of the SquatsRecord table. count is the NUM column.
 */
public class Record {

    private int id;
    private int year;
    private int month;
    private int day;
    private int target;
    private int level;
    private int count;
    /**
     * Type.getType returns null for a stored value that no exercise has, so a row mapped through
     * it can leave this null.
     */
    private Type which;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Type getWhich() {
        return which;
    }

    public void setWhich(Type which) {
        this.which = which;
    }
}
