/*
 * Stand-in for com.google.android.maps.MapView of the Google Maps v1 add-on (not available here).
 * A plain view that keeps a centre, a zoom level and a list of overlays, and lets the overlays
 * draw; it loads and draws no map tiles, so satellite and street view have nothing to change.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;

	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoomLevel = MIN_ZOOM;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection(this);
	private ZoomControls mZoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSatellite(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	/**
	 * Zoom buttons that zoom this map by one level; hidden until displayZoomControls.
	 */
	public View getZoomControls() {
		if (mZoomControls == null) {
			mZoomControls = new ZoomControls(getContext());
			mZoomControls.setVisibility(View.GONE);
			mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setZoomLevel(mZoomLevel + 1);
				}
			});
			mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setZoomLevel(mZoomLevel - 1);
				}
			});
		}
		return mZoomControls;
	}

	public void displayZoomControls(boolean takeFocus) {
		getZoomControls().setVisibility(View.VISIBLE);
		if (takeFocus) {
			mZoomControls.requestFocus();
		}
	}

	int getZoomLevel() {
		return mZoomLevel;
	}

	int setZoomLevel(int zoomLevel) {
		mZoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return mZoomLevel;
	}

	GeoPoint getMapCenter() {
		return mCenter;
	}

	void setMapCenter(GeoPoint center) {
		mCenter = center;
		invalidate();
	}

	/**
	 * The overlays, in list order, under the child views (the zoom controls). An overlay's wish to
	 * be drawn again at once (its return value) is not followed: nothing here animates.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		long when = SystemClock.uptimeMillis();
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false, when);
		}
		super.dispatchDraw(canvas);
	}
}
