/*
 * Turns a three-character alert code into readable text. It splits the code into a two-letter type
 * and a one-letter severity, then looks each part up in a fixed table. Both tables are filled once
 * by the static initializer when the class loads, before any caller can reach the lookup method,
 * and are only read afterwards.
 */
package com.zendatro.weathercastermini.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Class <code>AlertUtils</code>
 *		Provides static methods for dealing with weather alert codes.
 */
public final class AlertUtils {

	/**
	 * Maps the single severity letter, which is the code's third character, to its word; keys are
	 * case-sensitive, so "w" finds nothing.
	 */
	private static final Map<String, String> WEATHER_SEVERITY;
	/**
	 * Maps the two-letter type prefix to its hazard name; the entries are added in the static
	 * block below.
	 */
	private static final Map<String, String>	WEATHER_TYPE;

	/**
	 * Takes in an alert code and returns the corresponding alert text descriptor.
	 * @param code - three characters: two for the alert type, one for the severity
	 * @return String
	 */
	public static String getAlertDescriptionForCode(String code) {

		// The assertion is checked only when assertions are enabled; otherwise a null code fails
		// at substring with NullPointerException, and a code shorter than three characters throws
		// StringIndexOutOfBoundsException.
		assert(null != code && 3 == code.length());

		String type = code.substring(0, 2);
		// With assertions off, characters after the third are ignored, so "TOWX" gives the same
		// text as "TOW".
		String severity = code.substring(2, 3);
		// Example: "TOW" gives "Tornado" plus "Warning", that is "Tornado Warning"; an unknown
		// part makes get return null, which string concatenation prints as the text "null".
		return (WEATHER_TYPE.get(type) + " " + WEATHER_SEVERITY.get(severity));
	}

	static {
		WEATHER_SEVERITY = new HashMap<String, String>();
		WEATHER_SEVERITY.put("W", "Warning");
		WEATHER_SEVERITY.put("A", "Watch");
		WEATHER_SEVERITY.put("Y", "Advisory");
		WEATHER_SEVERITY.put("S", "Statement");
		// Type keys must stay exactly two characters, because a lookup only ever uses the code's
		// first two characters.
		WEATHER_TYPE = new HashMap<String, String>();
		WEATHER_TYPE.put("AF", "Ashfall");
		WEATHER_TYPE.put("AS", "Air Stagnation");
		WEATHER_TYPE.put("BS", "Blowing Snow");
		WEATHER_TYPE.put("BW", "Brisk Wind");
		WEATHER_TYPE.put("BZ", "Blizzard");
		WEATHER_TYPE.put("RP", "Rip Current");
		WEATHER_TYPE.put("CF", "Coastal Flood");
		WEATHER_TYPE.put("DS", "Dust Storm");
		WEATHER_TYPE.put("DU", "Blowing Dust");
		WEATHER_TYPE.put("EC", "Extreme Cold");
		WEATHER_TYPE.put("EH", "Excessive Heat");
		WEATHER_TYPE.put("EW", "Extreme Wind");
		WEATHER_TYPE.put("FA", "Areal Flood");
		WEATHER_TYPE.put("FF", "Flash Flood");
		WEATHER_TYPE.put("FG", "Dense Fog");
		WEATHER_TYPE.put("FL", "Flood");
		WEATHER_TYPE.put("FR", "Frost");
		WEATHER_TYPE.put("FW", "Fire Weather");
		WEATHER_TYPE.put("FZ", "Freeze");
		WEATHER_TYPE.put("GL", "Gale");
		WEATHER_TYPE.put("HF", "Hurricane Force Wind");
		WEATHER_TYPE.put("HI", "Inland Hurricane");
		WEATHER_TYPE.put("HS", "Heavy Snow");
		WEATHER_TYPE.put("HT", "Heat");
		WEATHER_TYPE.put("HU", "Hurricane");
		WEATHER_TYPE.put("HW", "High Wind");
		WEATHER_TYPE.put("HY", "Hydrologic");
		WEATHER_TYPE.put("HZ", "Hard Freeze");
		WEATHER_TYPE.put("IP", "Sleet");
		WEATHER_TYPE.put("IS", "Ice Storm");
		WEATHER_TYPE.put("LB", "Lake Effect Snow and Blowing Snow");
		WEATHER_TYPE.put("LE", "Lake Effect Snow");
		WEATHER_TYPE.put("LO", "Low Water");
		WEATHER_TYPE.put("LS", "Lakeshore Flood");
		WEATHER_TYPE.put("LW", "Lake Wind");
		WEATHER_TYPE.put("MA", "Marine");
		WEATHER_TYPE.put("RB", "Small Craft for Rough Bar");
		WEATHER_TYPE.put("SB", "Snow and Blowing Snow");
		WEATHER_TYPE.put("SC", "Small Craft");
		WEATHER_TYPE.put("SE", "Hazardous Seas");
		WEATHER_TYPE.put("SI", "Small Craft for Winds");
		WEATHER_TYPE.put("SM", "Dense Smoke");
		WEATHER_TYPE.put("SN", "Snow");
		WEATHER_TYPE.put("SR", "Storm");
		WEATHER_TYPE.put("SU", "High Surf");
		WEATHER_TYPE.put("SV", "Severe Thunderstorm");
		WEATHER_TYPE.put("SW", "Small Craft for Hazardous Seas");
		WEATHER_TYPE.put("TI", "Inland Tropical Storm");
		WEATHER_TYPE.put("TO", "Tornado");
		WEATHER_TYPE.put("TR", "Tropical Storm");
		WEATHER_TYPE.put("TS", "Tsunami");
		WEATHER_TYPE.put("TY", "Typhoon");
		WEATHER_TYPE.put("UP", "Ice Accretion");
		WEATHER_TYPE.put("WC", "Wind Chill");
		WEATHER_TYPE.put("WI", "Wind");
		WEATHER_TYPE.put("WS", "Winter Storm");
		WEATHER_TYPE.put("WW", "Winter Weather");
		WEATHER_TYPE.put("ZF", "Freezing Fog");
		WEATHER_TYPE.put("ZR", "Freezing Rain");
	}
	/**
	 * Class Constructor. 
	 */
	private AlertUtils () { }	
}
