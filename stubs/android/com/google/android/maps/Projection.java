/*
 * Stand-in for com.google.android.maps.Projection of the Google Maps v1 add-on (not available
 * here): turns positions into screen pixels of a MapView, by the Web Mercator projection around
 * the map's centre at its zoom level (256 pixels for the world at zoom 0).
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double worldSize = 256.0 * (1 << mMapView.getZoomLevel());
		GeoPoint center = mMapView.getMapCenter();
		out.x = (int) Math.round(worldX(in, worldSize) - worldX(center, worldSize) + mMapView.getWidth() / 2.0);
		out.y = (int) Math.round(worldY(in, worldSize) - worldY(center, worldSize) + mMapView.getHeight() / 2.0);
		return out;
	}

	private static double worldX(GeoPoint p, double worldSize) {
		return (p.getLongitudeE6() / 1E6 + 180.0) / 360.0 * worldSize;
	}

	private static double worldY(GeoPoint p, double worldSize) {
		double lat = Math.toRadians(p.getLatitudeE6() / 1E6);
		return (1.0 - Math.log(Math.tan(lat) + 1.0 / Math.cos(lat)) / Math.PI) / 2.0 * worldSize;
	}
}
