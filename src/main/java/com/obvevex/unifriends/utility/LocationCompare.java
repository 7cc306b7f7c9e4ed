/*
 * Orders locations by straight-line distance from a fixed base location. Latitude and longitude in
 * degrees are treated as flat plane coordinates. The constructor decodes the base once through
 * getCoOrds. After that, compare decodes both arguments on each call. The static two-argument
 * distance does the same for any pair without an instance.
 */
package com.obvevex.unifriends.utility;

import com.obvevex.unifriends.social.CompactLocation;

import java.util.Comparator;

public class LocationCompare implements Comparator<CompactLocation> 
{

	private CompactLocation base;
	private double baseLat;
	private double baseLon;
	
    public LocationCompare(CompactLocation bLoc)
    {
        base = bLoc;
        baseLat = getCoOrds(base)[0];
        baseLon = getCoOrds(base)[1];
    }
	
	@Override
	public int compare(CompactLocation locOne, CompactLocation locTwo) 
	{
		double val1 = distance(locOne);
		double val2 = distance(locTwo);
		
		// Gives the sign of the distance difference; for example, distances 3 and 5 give -1, and
		// equal distances give 0.
		return (val1 > val2 ) ? 1 : (val1 < val2 ) ? -1 : 0;
	}
	
	public double distance(CompactLocation loc)
	{
		double lat2 = getCoOrds(loc)[0];
        double lon2 = getCoOrds(loc)[1];
        // The result is in degrees, not metres; for example, base (0,0) and loc (3,4) give 5.
        return Math.sqrt( Math.pow(lon2-baseLon,2) + Math.pow(lat2-baseLat,2));
	}
	
	public static double distance(CompactLocation user, CompactLocation loc)
	{
		double lat1 = getCoOrds(user)[0];
        double lon1 = getCoOrds(user)[1];
		double lat2 = getCoOrds(loc)[0];
        double lon2 = getCoOrds(loc)[1];
        return Math.sqrt( Math.pow(lon2-lon1,2) + Math.pow(lat2-lat1,2));
	}
	
	
	/**
	 * Rebuilds degrees from two stored parts, the small one at the 10^7 scale of a tenth that
	 * makeServerLocation writes. For example, latLarge=523 and latSmall=1234560 give
	 * 52.3 + 0.0123456 = 52.3123456. A null location throws NullPointerException.
	 */
	public static double[] getCoOrds( CompactLocation l)
	{
		double lat = l.latLarge / 10.0;
		lat += l.latSmall / 100000000.0;
		double lon = l.longLarge / 10.0;
		lon += l.longSmall / 100000000.0;
		return new double[] { lat, lon};
	}
	
}
