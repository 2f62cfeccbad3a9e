/*
 * Stand-in for com.google.android.maps.Overlay of the Google Maps v1 add-on (not available here):
 * something drawn over the map; MapView calls draw for each of its overlays.
 */
package com.google.android.maps;

import android.graphics.Canvas;

public abstract class Overlay {

	/**
	 * Draws nothing unless overridden. Returns whether to draw again at once (animation).
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}
}
