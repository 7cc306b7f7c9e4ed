/*
 * Holds a timetable in the shape exchanged with the server: two flags, a timestamp and one list of
 * encoded slot strings per weekday. getDays exposes the seven lists in one array. InsertClass
 * appends a slot to the list chosen by the day's position in Util.days.
 */
package com.obvevex.unifriends;

import com.obvevex.unifriends.utility.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The timetable as exchanged with the server through Gson. Each weekday holds its slots as
 * "start;end;class;comments;location" strings.
 */
public class ServerTimeTable {
    private boolean display;
    private boolean download;
    private String timeStamp;
    private List<String> monday = new ArrayList<String>();
    private List<String> tuesday = new ArrayList<String>();
    private List<String> wednesday = new ArrayList<String>();
    private List<String> thursday = new ArrayList<String>();
    private List<String> friday = new ArrayList<String>();
    private List<String> saturday = new ArrayList<String>();
    private List<String> sunday = new ArrayList<String>();

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * The weekday lists in Util.days order, Monday first.
     */
    @SuppressWarnings("unchecked")
    public List<String>[] getDays() {
        // The array is new on each call but holds the field lists themselves, so adding through it
        // changes this timetable.
        return new List[] { monday, tuesday, wednesday, thursday, friday, saturday, sunday };
    }

    public void InsertClass(String day, String start, String end, String classStr, String comments,
            String location) {
        // day must equal an entry of Util.days, since any other string gives index -1 and the
        // access throws. For example, start "0930", end "1030", class "Maths", no comments and
        // location "Room 1" are stored as "0930;1030;Maths;;Room 1".
        getDays()[Arrays.asList(Util.days).indexOf(day)].add(start + ";" + end + ";" + classStr + ";"
                + comments + ";" + location);
    }
}
