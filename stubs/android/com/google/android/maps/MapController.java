/*
 * Stand-in for com.google.android.maps.MapController of the Google Maps v1 add-on (not available
 * here): moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Returns the zoom level set, kept within 1 to 21.
	 */
	public int setZoom(int zoomLevel) {
		return mMapView.setZoomLevel(zoomLevel);
	}

	/**
	 * Centres the map on point (at once; there are no tiles to animate).
	 */
	public void animateTo(GeoPoint point) {
		mMapView.setMapCenter(point);
	}
}
