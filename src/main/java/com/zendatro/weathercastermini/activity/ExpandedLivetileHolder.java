package com.zendatro.weathercastermini.activity;

import com.zendatro.weathercastermini.fragment.livetile.ILiveTile;

/**
 * This holder helps pass a fragment to another Activity.
 */
 public final class ExpandedLivetileHolder {

 	private static ILiveTile TILE = null;

 	private ExpandedLivetileHolder() {}

 	public static void set(ILiveTile t) {
 		TILE = t;
 	}

 	public static ILiveTile get() {
 		final ILiveTile t = TILE;
 		TILE = null;
 		return t;
 	}
}
