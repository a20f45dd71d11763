package com.seltavio.squats;

/**
 * The reminder settings row of alarm_settings. The id stays null until the settings are saved.
 */
public class AlarmSettings {

    private Long id;
    private int turnon;
    private int hours;
    private int minutes;
    // The column is NOT NULL, so the ringtone starts empty rather than null.
    private String ringtone = "";
    private int vibrate;
    private int advanced;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getTurnon() {
        return turnon;
    }

    public void setTurnon(int turnon) {
        this.turnon = turnon;
    }

    public int getHours() {
        return hours;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public String getRingtone() {
        return ringtone;
    }

    public void setRingtone(String ringtone) {
        this.ringtone = ringtone;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    public int getAdvanced() {
        return advanced;
    }

    public void setAdvanced(int advanced) {
        this.advanced = advanced;
    }
}
