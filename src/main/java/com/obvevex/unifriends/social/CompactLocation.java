package com.obvevex.unifriends.social;

/**
 * Location record with latitude and longitude each held as two ints, a large and a small part. The
 * fields are public as well as reachable through the accessors.
 */
public class CompactLocation {


    public String timeStamp;
    public String locName;
    public long locID;
    public int latLarge;
    public int latSmall;
    public int longLarge;
    public int longSmall;

    /**
     * Returns this so the call can be chained.
     */
    public CompactLocation setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
        return this;
    }


    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * used to get name of location of this class
     *
     * @return location name string
     */
    public String getLocName() {
        return locName;
    }

    /**
     * used to set name of location of this class
     *
     * @param locName set class location name
     */
    public void setLocName(String locName) {
        this.locName = locName;
    }

    /**
     * Get location id
     *
     * @return location id
     */
    public long getLocID() {
        return locID;
    }

    /**
     * Set location id
     *
     * @param locID locid
     */
    public void setLocID(long locID) {
        this.locID = locID;
    }

    /**
     * The id is a boxed Long unboxed into locID, so passing null throws NullPointerException.
     */
    public CompactLocation(String loc, Long id, int latLarge, int latSmall, int longLarge, int longSmall) {
        this.locName = loc;
        this.locID = id;
        this.latLarge = latLarge;
        this.latSmall = latSmall;
        this.longLarge = longLarge;
        this.longSmall = longSmall;

    }
}
