/*
 * Plain mutable pair of longitude and latitude doubles; the constructor sets both public fields.
 */
package com.zendatro.weathercastermini.feeds;

/* *************************************************************************************************
 * A longitude/latitude pair.
 ***************************************************************************************************/
public class MapPoint 
{
	  public double mLongitude = 0.0;
	  public double mLatitude  = 0.0;
	  
	  /**
	   * Argument order is longitude first, then latitude.
	   */
	  public MapPoint(double longitude, double latitude)
	  {
		  this.mLongitude = longitude;
		  this.mLatitude  = latitude;
	  }
}
