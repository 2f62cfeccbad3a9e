/*
 * Shows one point on a Google map with a marker bitmap and zoom controls. The point defaults to
 * RuntimeService's current latitude and longitude, and the "lat" and "lng" intent extras each
 * override their own value. onCreate builds the title bar and back button, sets the map to zoom
 * 17, animates to the point and adds LocationOverlay, which draws the marker at that point's
 * screen position on every map draw.
 */
package com.evrotia.xiehou;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.evrotia.base.XiehouApplication;
import com.evrotia.base.bll.RuntimeService;

public class LocationActivity extends MapActivity {
	private static final String TAG = LocationActivity.class.getSimpleName();

	private MapView mMapLocation;
	private MapController mMapController;

	private GeoPoint mGeoPoint;

	/**
	 * Field initializers run when the activity is constructed, before onCreate reads the extras.
	 */
	private double lat = RuntimeService.getInstance().getLat();
	private double lng = RuntimeService.getInstance().getLng();

	private TextView txtTopTitle;
	private Button btnTopBack;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.location);

		XiehouApplication.addActivity(this);

		// Each extra is checked on its own, so passing only "lat" pairs it with the runtime
		// longitude.
		if (getIntent().hasExtra("lat")) {
			lat = getIntent().getDoubleExtra("lat", 0);
		}

		if (getIntent().hasExtra("lng")) {
			lng = getIntent().getDoubleExtra("lng", 0);
		}

		txtTopTitle = (TextView) findViewById(R.id.txtTopTitle);
		txtTopTitle.setText("地图");
		txtTopTitle.setVisibility(View.VISIBLE);

		btnTopBack = (Button) findViewById(R.id.btnTopBack);
		btnTopBack.setVisibility(View.VISIBLE);
		btnTopBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Back plays a slide-to-the-right transition as the screen closes.
				overridePendingTransition(R.anim.push_right_in, R.anim.right_out);
			}
		});

		mMapLocation = (MapView) findViewById(R.id.mapLocation);

		mMapLocation.setSatellite(false);
		mMapLocation.setStreetView(true);
		mMapLocation.setBuiltInZoomControls(true);
		mMapLocation.setEnabled(true);
		mMapLocation.setClickable(true);

		mMapController = mMapLocation.getController();

		mMapController.setZoom(17);

		// GeoPoint takes integer microdegrees: 31.2345 becomes 31234500, and the cast truncates
		// toward zero.
		mGeoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

		mMapController.animateTo(mGeoPoint);

		ZoomControls zoom = (ZoomControls) mMapLocation.getZoomControls();

		zoom.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The map's zoom controls are added as a child view and shown, besides the built-in ones
		// enabled above.
		mMapLocation.addView(zoom);
		mMapLocation.displayZoomControls(true);

		LocationOverlay myLocationOverlay = new LocationOverlay();

		mMapLocation.getOverlays().add(myLocationOverlay);
	}

	private class LocationOverlay extends Overlay {
		@Override
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			Paint paint = new Paint();
			Point myScreenCoords = new Point();

			// The point is projected again on each draw, so the marker follows panning and
			// zooming.
			mapView.getProjection().toPixels(mGeoPoint, myScreenCoords);
			paint.setStrokeWidth(1);
			paint.setARGB(255, 255, 0, 0);
			paint.setStyle(Paint.Style.STROKE);
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.location_map);
			// The bitmap's top-left corner, not its center, is placed at the point; shadow is not
			// checked, so both draw passes paint it.
			canvas.drawBitmap(bmp, myScreenCoords.x, myScreenCoords.y, paint);

			// In the maps Overlay API, returning true asks the map to draw again right away.
			return true;
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
