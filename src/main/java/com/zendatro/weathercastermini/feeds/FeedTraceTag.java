/*
 * Fixed set of seventeen named constants with no fields or methods, so each value serves only as
 * an identity to compare or switch on.
 */
package com.zendatro.weathercastermini.feeds;

public enum FeedTraceTag {
  AIR_QUALITY,
  ALERT_DATA,
  ALMANAC_DATA,
  CMS_STATION,
  CMS_TILES,
  CURRENT,
  DARKSKY,
  EXTENDED,
  HOURLY,
  MEGA,
  SEVEN_DAY,
  STORMS,
  WATCHES,
  SWARM,
  BITMAPS,
  BYTES,
  STRING;
}
