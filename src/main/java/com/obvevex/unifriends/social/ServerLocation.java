/*
 * Plain data holder for one named location whose latitude and longitude are each kept as two
 * separate int fields, an Int part and a Small part. The getters and setters store and return the
 * values as given, with no checks and no conversion between the parts.
 */
package com.obvevex.unifriends.social;

public class ServerLocation {
    private Long key;
    private int latitudeInt;

    private int latitudeSmall;

    private int longitudeInt;

    private int longitudeSmall;

    private String locationName;

    public ServerLocation() {
    }

    public int getLatitudeSmall() {
        return latitudeSmall;
    }

    public void setLatitudeSmall(final int latitudeSmall) {
        this.latitudeSmall = latitudeSmall;
    }

    public int getLongitudeSmall() {
        return longitudeSmall;
    }

    public void setLongitudeSmall(final int longitudeSmall) {
        this.longitudeSmall = longitudeSmall;
    }

    public String getLocationName() {
        return locationName;
    }

    /**
     * Returns the stored int widened to double, while the longitude getter returns int.
     */
    public double getLatitudeInt() {
        return latitudeInt;
    }

    public void setLatitudeInt(final int latitude) {
        this.latitudeInt = latitude;
    }

    public int getLongitudeInt() {
        return longitudeInt;
    }

    public void setLongitudeInt(final int longitude) {
        this.longitudeInt = longitude;
    }

    public void setLocationName(final String locationName) {
        this.locationName = locationName;
    }
}
