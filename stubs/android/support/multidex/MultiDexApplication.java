// Stand-in for the support library's MultiDexApplication: one dex on the JVM, a plain Application.
package android.support.multidex;

import android.app.Application;

public class MultiDexApplication extends Application { }
