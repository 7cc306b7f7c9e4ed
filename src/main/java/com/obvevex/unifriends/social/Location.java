/*
 * Holds a named place with latitude and longitude, each kept as two ints, an Int part and a Small
 * part, read and written through plain getters and setters.
 */
package com.obvevex.unifriends.social;

public class Location {

    /**
     * There is no constructor here, so the name starts null and the numbers start at 0 until set.
     */
    private String locationName;
    private int latitudeInt;
    private int latitudeSmall;
    private int longitudeInt;
    private int longitudeSmall;

    public int getLatitudeSmall() {
        return latitudeSmall;
    }

    public void setLatitudeSmall(int latitudeSmall) {
        this.latitudeSmall = latitudeSmall;
    }

    public int getLongitudeSmall() {
        return longitudeSmall;
    }

    public void setLongitudeSmall(int longitudeSmall) {
        this.longitudeSmall = longitudeSmall;
    }

    public String getLocationName() {
        return locationName;

    }

    public int getLatitudeInt() {
        return latitudeInt;
    }

    public void setLatitudeInt(int latitude) {
        this.latitudeInt = latitude;
    }

    public int getLongitudeInt() {
        return longitudeInt;
    }

    public void setLongitudeInt(int longitude) {
        this.longitudeInt = longitude;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
