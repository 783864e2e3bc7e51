// Stand-in for the Google Play services maps API: there is nothing to load before a MapView here.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static void initialize(Context context) {
    }

    private MapsInitializer() {}
}
