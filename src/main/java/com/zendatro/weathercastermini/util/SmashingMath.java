package com.zendatro.weathercastermini.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class SmashingMath {

    public static double nthroot( int n, double A ) {
        return nthroot( n, A, .001 );
    }

    // an iterative nth root finder
    //   n: the order of the root
    //   A: the value whose root is taken
    //   p: precision to return a value
    public static double nthroot( int nInt, double A, double p) {

        double n = (double) nInt;

        if( A < 0 ) {
            System.err.println( "A < 0" );
            return -1;
        } else if( A == 0 ) {
            return 0;
        } else {
            double x_prev = A;
            double x = A / n;  // initial point

            // Newton iteration
            while( Math.abs(x - x_prev) > p ) {
                x_prev = x;
                x = ((n - 1.0) * x + A / Math.pow(x,n-1.0)) / n;
            }

            return x;
        }
    }

    public static float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160F);
        return px;
    }
    
    public static float convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160F);
        return dp;
    }


    private SmashingMath() {
        // no one can ever construct this object
    }
}
