/*
 * Stand-in for the Baidu map SDK (not served by any registry here; a map renderer). The map is a
 * plain view that keeps the markers the app adds and reports clicks on them: see map/MapView.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    /** The stand-in needs no setup. */
    public static void initialize(Context context) {
    }
}
