// Stand-in for the map library's Overlay: what a MapView keeps in getOverlays(); nothing is drawn.
package com.google.android.maps;

/**
 * Has no members, while the library's Overlay defines methods such as draw and onTap for MapView
 * to call.
 */
public abstract class Overlay {
}
