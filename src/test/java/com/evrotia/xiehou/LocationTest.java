/*
 * Opens the map screen for a shared place passed as lat and lng extras. It then uses the MapView's
 * projection to check three things: the place sits at the view's centre, the zoom is one where a
 * thousandth of a degree spans 93 pixels, and the marker bitmap is drawn with its corner on that
 * centre. Last, the header's back button finishes the screen.
 */
package com.evrotia.xiehou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.widget.TextView;

import com.evrotia.TestServer;
import com.evrotia.Ui;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

/** The map of a place someone shared in a chat. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest
{
	@Before
	public void server()
	{
		TestServer.start();
	}

	@Test
	public void mapCentredOnThePlaceWithItsMarker()
	{
		double lat = 23.1291, lng = 113.2644;
		LocationActivity a = Robolectric.buildActivity(LocationActivity.class, new Intent().putExtra("lat", lat).putExtra("lng", lng)).setup().get();
		Ui.idle(20);
		assertEquals("地图", ((TextView) a.findViewById(R.id.txtTopTitle)).getText().toString());
		MapView map = (MapView) a.findViewById(R.id.mapLocation);
		// GeoPoint takes whole microdegrees, so each degree value is scaled by a million and the
		// cast drops any fraction.
		GeoPoint place = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
		Point centre = map.getProjection().toPixels(place, null);
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), centre);
		// zoom 17: the world is 256 * 2^17 pixels round, so a thousandth of a degree east is 93 pixels
		Point east = map.getProjection().toPixels(new GeoPoint(place.getLatitudeE6(), place.getLongitudeE6() + 1000), null);
		// 256 × 2^17 is 33,554,432 pixels for 360 degrees, so 1000 microdegrees give 33,554,432 /
		// 360,000 ≈ 93.2, which comes out as 93 whole pixels.
		assertEquals(93, east.x - centre.x);

		// the marker is drawn with its corner on the place
		List<Point> marks = new ArrayList<>();
		// The canvas records the top-left corner of each drawBitmap call of this overload instead
		// of drawing, so the list holds one point per marker bitmap drawn that way.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888))
		{
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint)
			{
				marks.add(new Point((int) left, (int) top));
			}
		});
		// Exactly one recorded call, at the centre point itself, shows the marker is drawn once
		// and is not offset from the place.
		assertEquals(List.of(centre), marks);

		a.findViewById(R.id.btnTopBack).performClick();
		assertTrue(a.isFinishing());
	}
}
