/*
 * Holds one timetable slot: its start and end times, day, class, comments, location, colour and
 * id, through plain getters and setters. The two format getters convert the stored times through
 * Util.FormatTime.
 */
package com.obvevex.unifriends;

import com.obvevex.unifriends.utility.Util;

/**
 * One time slot of a timetable. Start and end times are stored as "HHMM" strings, e.g. "0930".
 */
public class TimeSlotData {
    /**
     * Stored as given, since the setters check nothing; the format getters pass these strings to
     * Util.FormatTime unchanged.
     */
    private String startTime;
    private String endTime;
    private String day;
    private String classStr;
    private String comments;
    private String location;
    private String colour;
    /**
     * Stays 0 until setTimeSlotID is called.
     */
    private int timeSlotID;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * The start time as "H:MM", e.g. "0930" gives "9:30".
     */
    public String getStartTimeFormat() {
        return Util.FormatTime(startTime);
    }

    /**
     * Applies the same conversion as getStartTimeFormat to endTime.
     */
    public String getEndTimeFormat() {
        return Util.FormatTime(endTime);
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getClassStr() {
        return classStr;
    }

    public void setClassStr(String classStr) {
        this.classStr = classStr;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public int getTimeSlotID() {
        return timeSlotID;
    }

    public void setTimeSlotID(int timeSlotID) {
        this.timeSlotID = timeSlotID;
    }
}
