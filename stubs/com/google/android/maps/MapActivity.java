// Stand-in for the map library's MapActivity (the device's map renderer is not rebuilt here):
// a plain Activity that asks its subclass whether a route is displayed.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

    protected abstract boolean isRouteDisplayed();
}
