package com.zendatro.weathercastermini.feeds;

import android.util.SparseIntArray;

import com.zendatro.weathercastermini.R;

public final class WeatherImageConstants {

	private static final SparseIntArray WX_CODES;
	private static final SparseIntArray WX_CODES_DESC;
	private static final SparseIntArray WX_CODES_NIGHT;
	private static final SparseIntArray WX_CODES_NIGHT_DESC;
	private static final SparseIntArray WX_CODES_MAP;

	static {

		//Night specific codes
		WX_CODES_NIGHT = new SparseIntArray();
		//Haze
		WX_CODES_NIGHT.put(5, R.drawable.hazenight);
		//Fog
		WX_CODES_NIGHT.put(10, R.drawable.lightfognight);
		//Clear
		WX_CODES_NIGHT.put(100, R.drawable.clearnight);
		//Mostly Clear
		WX_CODES_NIGHT.put(101, R.drawable.mostlyclearnight);
		//Part cloudy
		WX_CODES_NIGHT.put(102, R.drawable.partlycloudynight);
		//Mostly cloudy
		WX_CODES_NIGHT.put(103, R.drawable.mostlycloudynight);
		WX_CODES = new SparseIntArray();
		// For the map icons
		WX_CODES_MAP = WX_CODES;
		WX_CODES.put(3, R.drawable.smoke);
		WX_CODES.put(5, R.drawable.haze);
		//Blowing Dust
		WX_CODES.put(7, R.drawable.blowingdust);
		//Fog
		WX_CODES.put(10, R.drawable.lightfog);
		//Little squally (squall)
		WX_CODES.put(18, R.drawable.squall);
		//Blowing dust heavy - no conversion
		WX_CODES.put(32, R.drawable.blowingdust);
		//Blowing dust heavy - no conversion
		WX_CODES.put(34, R.drawable.blowingdust);
		//Drifting snow
		WX_CODES.put(36, R.drawable.lightsnow);
		//Blowing snow
		WX_CODES.put(38, R.drawable.blowingsnow);
		//Partial Fog
		WX_CODES.put(41, R.drawable.patchyfog);
		//Fog
		WX_CODES.put(45, R.drawable.fog);
		//freezing fog
		WX_CODES.put(49, R.drawable.freezingfog);
		//No conversion - light drizzle - drizzle
		WX_CODES.put(51, R.drawable.lightdrizzle);
		//No conversion
		WX_CODES.put(53, R.drawable.drizzle);
		//No conversion
		WX_CODES.put(55, R.drawable.heavydrizzle);
		//No conversion - light freezing drizzle
		WX_CODES.put(56, R.drawable.freezingdrizzle);
		//No conversion
		WX_CODES.put(57, R.drawable.freezingdrizzle);
		//No conversion - Light rain
		WX_CODES.put(61, R.drawable.lightrain);
		//No conversion
		WX_CODES.put(63, R.drawable.rain);
		//No conversion
		WX_CODES.put(65, R.drawable.heavyrain);
		//No conversion - light freezing rain
		WX_CODES.put(66, R.drawable.freezingrain);
		//No conversion
		WX_CODES.put(67, R.drawable.freezingrain);
		//No conversion
		WX_CODES.put(68, R.drawable.freezingrain);
		//No conversion
		WX_CODES.put(69, R.drawable.freezingrain);
		//No conversion - light snow
		WX_CODES.put(71, R.drawable.lightsnow);
		//No conversion
		WX_CODES.put(73, R.drawable.snow);
		//No conversion
		WX_CODES.put(75, R.drawable.heavysnow);
		//No conversion - Snow grains - ice pellets
		WX_CODES.put(79, R.drawable.sleet);
		//No conversion - rain showers slight
		WX_CODES.put(80, R.drawable.lightrain);
		//No conversion
		WX_CODES.put(81, R.drawable.rainshowers);
		//No conversion
		WX_CODES.put(83, R.drawable.lightsnow);
		//No conversion - freezing rain
		WX_CODES.put(84, R.drawable.freezingrain);
		//No conversion
		WX_CODES.put(85, R.drawable.lightsnowshowers);
		//No conversion
		WX_CODES.put(86, R.drawable.snowshowers);
		//Hail slight
		WX_CODES.put(89, R.drawable.lighthail);
		//No conversion - Hail moderate
		WX_CODES.put(90, R.drawable.hail);
		//No conversion
		WX_CODES.put(95, R.drawable.thunderstorms);
		//No conversion - Thunderstorms moderate
		WX_CODES.put(97, R.drawable.thunderstorms);
		//Clear
		WX_CODES.put(100, R.drawable.clear);
		//No conversion - Mostly clear
		WX_CODES.put(101, R.drawable.mostlyclear);
		//No conversion
		WX_CODES.put(102, R.drawable.partlycloudy);
		WX_CODES.put(103, R.drawable.mostlycloudy);
		WX_CODES.put(104, R.drawable.overcast);
		WX_CODES.put(666, R.drawable.unavailable);
		
		/* 
		 * Weather Descriptions
		 */
		WX_CODES_NIGHT_DESC = new SparseIntArray();
		//Haze
		WX_CODES_NIGHT_DESC.put(5, R.string.haze);
		//Fog
		WX_CODES_NIGHT_DESC.put(10, R.string.light_fog);
		//Clear
		WX_CODES_NIGHT_DESC.put(100, R.string.clear);
		//Mostly Clear
		WX_CODES_NIGHT_DESC.put(101, R.string.mostly_clear);
		//Part cloudy
		WX_CODES_NIGHT_DESC.put(102, R.string.partly_cloudy);
		//Mostly cloudy
		WX_CODES_NIGHT_DESC.put(103, R.string.mostly_cloudy);
		
		WX_CODES_DESC = new SparseIntArray();
		WX_CODES_DESC.put(3, R.string.smoke);
		WX_CODES_DESC.put(5, R.string.haze);
		//Blowing Dust
		WX_CODES_DESC.put(7, R.string.blowing_dust);
		//Fog
		WX_CODES_DESC.put(10, R.string.light_fog);
		//Little squally (squall)
		WX_CODES_DESC.put(18, R.string.squall);
		//Blowing dust heavy - no conversion
		WX_CODES_DESC.put(31, R.string.duststorm);
		//Blowing dust heavy - no conversion
		WX_CODES_DESC.put(34, R.string.severe_duststorm);
		//Drifting snow
		WX_CODES_DESC.put(36, R.string.drifting_snow);
		//Blowing snow
		WX_CODES_DESC.put(38, R.string.blowing_snow);
		//Partial Fog
		WX_CODES_DESC.put(41, R.string.patchy_fog);
		//Fog
		WX_CODES_DESC.put(45, R.string.fog);
		//freezing fog
		WX_CODES_DESC.put(49, R.string.freezing_fog);
		//No conversion - light drizzle - drizzle
		WX_CODES_DESC.put(51, R.string.light_drizzle);
		//No conversion
		WX_CODES_DESC.put(53, R.string.drizzle);
		//No conversion
		WX_CODES_DESC.put(55, R.string.heavy_drizzle);
		//No conversion - light freezing drizzle
		WX_CODES_DESC.put(56, R.string.light_freezing_drizzle);
		//No conversion
		WX_CODES_DESC.put(57, R.string.freezing_drizzle);
		//No conversion - Light rain
		WX_CODES_DESC.put(61, R.string.light_rain);
		//No conversion
		WX_CODES_DESC.put(63, R.string.rain);
		//No conversion
		WX_CODES_DESC.put(65, R.string.heavy_rain);
		//No conversion - light freezing rain
		WX_CODES_DESC.put(66, R.string.light_freezing_rain);
		//No conversion
		WX_CODES_DESC.put(67, R.string.freezing_rain);
		//No conversion
		WX_CODES_DESC.put(68, R.string.light_rain_and_snow);
		//No conversion
		WX_CODES_DESC.put(69, R.string.rain_and_snow);
		//No conversion - light snow
		WX_CODES_DESC.put(71, R.string.light_snow);
		//No conversion
		WX_CODES_DESC.put(73, R.string.snow);
		//No conversion
		WX_CODES_DESC.put(75, R.string.heavy_snow);
		//No conversion - Snow grains - ice pellets
		WX_CODES_DESC.put(79, R.string.sleet);
		//No conversion - rain showers slight
		WX_CODES_DESC.put(80, R.string.light_rain_shower);
		//No conversion
		WX_CODES_DESC.put(81, R.string.rain_shower);
		//No conversion
		WX_CODES_DESC.put(83, R.string.light_rain_and_snow);
		//No conversion - freezing rain
		WX_CODES_DESC.put(84, R.string.freezing_rain);
		//No conversion
		WX_CODES_DESC.put(85, R.string.light_snow_shower);
		//No conversion
		WX_CODES_DESC.put(86, R.string.snow_shower);
		//Hail slight
		WX_CODES_DESC.put(89, R.string.light_hail);
		//No conversion - Hail moderate
		WX_CODES_DESC.put(90, R.string.hail);
		//No conversion
		WX_CODES_DESC.put(95, R.string.thunderstorm);
		//No conversion - Thunderstorms moderate
		WX_CODES_DESC.put(97, R.string.heavy_thunderstorm);
		//Clear
		WX_CODES_DESC.put(100, R.string.clear);
		//No conversion - Mostly clear
		WX_CODES_DESC.put(101, R.string.mostly_clear);
		//No conversion
		WX_CODES_DESC.put(102, R.string.partly_cloudy);
		WX_CODES_DESC.put(103, R.string.mostly_cloudy);
		WX_CODES_DESC.put(104, R.string.overcast);
		WX_CODES_DESC.put(666, R.string.unknown);
		
	}

	public static int getStringForWeatherCode(int wxType)
	{
		return WX_CODES_DESC.get(wxType);
	}
	
	public static int getResourceForWeatherCode(int wxType, boolean isNight)
	{
		// Remap the weather code
		
		int theQuery;
		
		if(isNight && WX_CODES_NIGHT.indexOfKey(wxType) >= 0)
			theQuery = WX_CODES_NIGHT.get(wxType);
		else
			theQuery = WX_CODES.get(wxType);
		
		if(-1 == theQuery)
			theQuery = WX_CODES.get(wxType);
		
		return theQuery == 0 ? R.drawable.unavailable: theQuery;
	}
	
	public static int getMapResourceForWeatherCode(int wxType)
	{
		int result = WX_CODES_MAP.get(wxType);
		// Zero means the code was not found
		return result == 0 ? R.drawable.unavailable: result;
	}

	private WeatherImageConstants() {
		// hide constructor
	}
}
