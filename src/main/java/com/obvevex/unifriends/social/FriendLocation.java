/*
 * Holds one friend's data for the friends list: user and display names, last check-in place and
 * timestamp, the current class with its comment and location, an availability pair and the
 * friend's sharing settings. Fields are filled by the five-argument constructor or by setters, and
 * FriendListAdapter reads them back through the getters.
 */
package com.obvevex.unifriends.social;

import com.obvevex.unifriends.user.UserSettingsClassToServer;
import com.obvevex.unifriends.utility.ServerStringValuePair;

public class FriendLocation {
    private String userName;
    private String locName;
    private int distance;
    private int timeLeft;
    /**
     * Key and value as the list adapter reads them: the value parses as an int, with 0 meaning
     * available, and a "Minutes" key marks the value as minutes left.
     */
    private ServerStringValuePair available;
    private String className;
    private String classComment;
    private String location;
    /**
     * Check-in time as text; the list adapter parses it from index 8 onward.
     */
    private String timeStamp;


    public String getClassName() {
        return className;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassComment() {
        return classComment;
    }

    public void setClassComment(String classComment) {
        this.classComment = classComment;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public ServerStringValuePair getAvailable() {
        return available;
    }

    public FriendLocation() {
    }

    public FriendLocation(String user, String loc, int dist, int time, ServerStringValuePair avail){
        this.userName = user;
        this.locName = loc;
        this.distance = dist;
        this.timeLeft = time;
        this.available = avail;
    }

    public String getText() {
        return "Implement this";
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getLocName() {
        return locName;
    }

    public void setLocName(String locName) {
        this.locName = locName;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    /**
     * Returns the same pair as getAvailable, not a boolean.
     */
    public ServerStringValuePair isAvailable() {
        return available;
    }

    public void setAvailable(ServerStringValuePair stringValuePair) {
        this.available = stringValuePair;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    private String displayName;

    public String getDisplayname() {
        return displayName;
    }

    /**
     * May stay null; the list adapter then treats the full timetable and the class name as hidden.
     */
    private UserSettingsClassToServer settings;

    public void setSettings(UserSettingsClassToServer settings) {
        this.settings = settings;
    }

    public UserSettingsClassToServer getSettings() {
        return settings;
    }
}
